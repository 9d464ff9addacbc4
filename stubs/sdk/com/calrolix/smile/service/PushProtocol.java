/*
 * Stand-in for the push SDK's connection library, which cannot be had: a small replacement over a
 * TCP socket with only the members PushWorker calls and the return codes it relies on.
 * Frames, both ways: u32 payload length (big-endian) | payload.
 * Login: u64 accountId | u32 version | digest (UTF-8); answer: s32 code | message (UTF-8).
 * Every later frame from the server is one push message.
 */
package com.calrolix.smile.service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushProtocol {

    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    private static final Map<Integer, Socket> sockets = new ConcurrentHashMap<Integer, Socket>();

    /** The last error or login message of each handle. */
    private static final Map<Integer, String> messages = new ConcurrentHashMap<Integer, String>();

    /** A new, not yet connected handle (never 0). */
    public static int InitConn() {
        int handle = nextHandle.getAndIncrement();
        sockets.put(handle, new Socket());
        return handle;
    }

    /** 0 when connected, -1 otherwise. */
    public static int InitPush(int handle, String ip, int port) {
        try {
            sockets.get(handle).connect(new InetSocketAddress(ip, port), 10 * 1000);
            return 0;
        } catch (Exception e) {
            messages.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /** The server's answer code (0 or 9999 logged in, >0 refused), -1 on a transport error. */
    public static int LogPush(int handle, long accountId, String digest, int version) {
        try {
            Socket s = sockets.get(handle);
            byte[] d = digest.getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(8 + 4 + d.length);
            out.writeLong(accountId);
            out.writeInt(version);
            out.write(d);
            out.flush();
            byte[] answer = readFrame(s);
            messages.put(handle, new String(answer, 4, answer.length - 4, StandardCharsets.UTF_8));
            return ByteBuffer.wrap(answer).getInt();
        } catch (Exception e) {
            messages.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /** The message length copied into buffer (cut to its size), -994 on timeout, -1 when closed. */
    public static int RecvPush(int handle, byte[] buffer, int timeoutSeconds) {
        try {
            Socket s = sockets.get(handle);
            s.setSoTimeout(timeoutSeconds * 1000);
            byte[] msg = readFrame(s);
            int n = Math.min(msg.length, buffer.length);
            System.arraycopy(msg, 0, buffer, 0, n);
            return n;
        } catch (SocketTimeoutException e) {
            return -994;
        } catch (Exception e) {
            messages.put(handle, String.valueOf(e));
            return -1;
        }
    }

    public static String GetEsg(int handle) {
        String message = messages.get(handle);
        return message != null ? message : "";
    }

    /** Closes the connection; returns the cleared handle 0. */
    public static int Close(int handle) {
        Socket s = sockets.remove(handle);
        messages.remove(handle);
        try {
            if (s != null)
                s.close();
        } catch (Exception e) {/**/}
        return 0;
    }

    private static byte[] readFrame(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
