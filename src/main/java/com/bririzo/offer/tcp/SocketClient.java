/*
 * Sends one request frame over a TcpSocket and reads back one length-prefixed reply. The
 * connection opens in the constructor and is closed at the end of sendAndReceive, so each instance
 * serves a single exchange. If connecting failed, the socket stays null and sendAndReceive returns
 * null.
 */
package com.bririzo.offer.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import com.bririzo.offer.utils.Logger;

/**
 * 请求连接Socket
 */
public class SocketClient {
    /** Debug标记 */
    private static final String LOG_TAG = SocketClient.class.getSimpleName();
    private TcpSocket socket;

    public SocketClient(String host, int port) {

        try {
            socket = new TcpSocket(host, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ConnectException e) {
            Logger.d(LOG_TAG, "Network is unreachable,Please check!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] sendAndReceive(byte[] data) {
        byte[] responseByte = null;
        try {
            if (socket != null) {
                BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream(), 4 * 1024);
                out.write(data);
                out.flush();
                BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                byte[] readbyte = new byte[2048];
                byte[] lengthByte = new byte[4];
                int readcount = 0;

                int n;
                // Collects the 4-byte prefix even when it arrives in pieces; a stream that ends
                // first leaves the missing bytes at zero.
                while (readcount < 4 && (n = in.read(lengthByte, readcount, 4 - readcount)) > 0) {
                    readcount += n;
                }
                // The prefix counts the whole frame including itself, so a value of 40 means 36
                // more bytes; the prefix stays at the front of the result, where ServerRequest's
                // offsets expect it.
                int contentLength = ByteUtils.bytesToInt(lengthByte);
                ByteArrayOutputStream buffOut = new ByteArrayOutputStream();
                buffOut.write(lengthByte);
                // 读取直到达到包头中声明的总长度或连接结束
                while (readcount > 0 && contentLength > buffOut.size()) {
                    readcount = in.read(readbyte);
                    if (readcount > 0) {
                        buffOut.write(readbyte, 0, readcount);
                    }
                }
                buffOut.flush();
                responseByte = buffOut.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error, including a read timeout, returns null because responseByte is
            // assigned only after a full read.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            try {
                // Shuts down and closes the socket after the exchange, so this instance cannot
                // send again.
                if (socket != null) {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseByte;
    }
}
