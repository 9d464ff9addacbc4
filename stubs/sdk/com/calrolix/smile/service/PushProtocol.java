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
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushProtocol {

    /** RecvPush: nothing arrived within the timeout. */
    static final int RECV_TIMEOUT = -994;

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    private static final Map<Integer, Conn> conns = new ConcurrentHashMap<Integer, Conn>();

    private static final class Conn {
        Socket socket;
        DataInputStream in;
        DataOutputStream out;
        String error = "";
    }

    /** A new, not yet connected handle (never 0). */
    public static int InitConn() {
        int handle = nextHandle.getAndIncrement();
        conns.put(handle, new Conn());
        return handle;
    }

    /** 0 when connected, -1 otherwise. */
    public static int InitPush(int handle, String ip, int port) {
        Conn c = conns.get(handle);
        if (c == null)
            return -1;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            c.socket = s;
            c.in = new DataInputStream(s.getInputStream());
            c.out = new DataOutputStream(s.getOutputStream());
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            c.error = String.valueOf(e);
            return -1;
        }
    }

    /** The server's answer code (0 or 9999 logged in, >0 refused), -1 on a transport error. */
    public static int LogPush(int handle, long accountId, String digest, int version) {
        Conn c = conns.get(handle);
        if (c == null || c.socket == null)
            return -1;
        try {
            byte[] d = digest.getBytes(StandardCharsets.UTF_8);
            c.out.writeInt(8 + 4 + d.length);
            c.out.writeLong(accountId);
            c.out.writeInt(version);
            c.out.write(d);
            c.out.flush();
            byte[] answer = readFrame(c);
            if (answer.length < 4) {
                c.error = "short login answer";
                return -1;
            }
            int code = ((answer[0] & 0xFF) << 24) | ((answer[1] & 0xFF) << 16) | ((answer[2] & 0xFF) << 8) | (answer[3] & 0xFF);
            c.error = new String(answer, 4, answer.length - 4, StandardCharsets.UTF_8);
            return code;
        } catch (IOException e) {
            c.error = String.valueOf(e);
            return -1;
        }
    }

    /** The message length copied into buffer (cut to its size), -994 on timeout, -1 when closed. */
    public static int RecvPush(int handle, byte[] buffer, int timeoutSeconds) {
        Conn c = conns.get(handle);
        if (c == null || c.socket == null)
            return -1;
        try {
            c.socket.setSoTimeout(timeoutSeconds * 1000);
            byte[] msg = readFrame(c);
            int n = Math.min(msg.length, buffer.length);
            System.arraycopy(msg, 0, buffer, 0, n);
            return n;
        } catch (SocketTimeoutException e) {
            return RECV_TIMEOUT;
        } catch (IOException e) {
            c.error = String.valueOf(e);
            return -1;
        }
    }

    /** The last error or login message of the handle. */
    public static String GetEsg(int handle) {
        Conn c = conns.get(handle);
        return c != null ? c.error : "";
    }

    /** Closes the connection; returns the cleared handle 0. */
    public static int Close(int handle) {
        Conn c = conns.remove(handle);
        if (c != null && c.socket != null) {
            try {
                c.socket.close();
            } catch (IOException e) {/**/}
        }
        return 0;
    }

    private static byte[] readFrame(Conn c) throws IOException {
        int len = c.in.readInt();
        if (len < 0)
            throw new IOException("bad frame length " + len);
        byte[] b = new byte[len];
        c.in.readFully(b);
        return b;
    }
}
