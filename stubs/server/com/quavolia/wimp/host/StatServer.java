// Stand-in for the statistics server (the maker's own server, which cannot be had).
package com.quavolia.wimp.host;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * It speaks the offer SDK's TCP frame (com.bririzo.offer.tcp.ServerRequest) on 127.0.0.1, keeps each report it
 * receives by command (gunzipped when sent gzipped), and answers status (res_code) 0 for a report
 * that reads as JSON, 1 for one it cannot read. Start it with start(); it then sets
 * stat.server.host / stat.server.port. A later start() after stop() binds the same port again.
 */
public final class StatServer {

    private final Map<Integer, List<String>> reports = new ConcurrentHashMap<Integer, List<String>>();

    private ServerSocket server;

    private int port;

    /** Starts serving unless it is running already. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            server = null;
            throw new UncheckedIOException(e);
        }
        port = server.getLocalPort();
        System.setProperty("stat.server.host", "127.0.0.1");
        System.setProperty("stat.server.port", String.valueOf(port));
        final ServerSocket listening = server;
        Thread thread = new Thread("stat-server") {
            public void run() {
                while (!listening.isClosed()) {
                    try (Socket client = listening.accept()) {
                        answer(client);
                    } catch (IOException e) {
                        // closed by stop(), or a client that broke off
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {/**/}
            server = null;
        }
    }

    /** The reports received for cmd so far, each as the decoded JSON text. */
    public List<String> reports(int cmd) {
        List<String> list = reports.get(cmd);
        return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
    }

    public void clear() {
        reports.clear();
    }

    /** Request: u32 total | u8 version | u16 cmd | u32 logid | u16 len | payload. Answer: same header, u16 status | u16 0. */
    private void answer(Socket client) throws IOException {
        client.setSoTimeout(10 * 1000);
        DataInputStream in = new DataInputStream(client.getInputStream());
        int total = in.readInt();
        if (total < 13) {
            return;
        }
        byte[] frame = new byte[total - 4];
        in.readFully(frame);
        ByteBuffer head = ByteBuffer.wrap(frame);
        int version = head.get() & 0xFF;
        int cmd = head.getShort() & 0xFFFF;
        int logid = head.getInt();
        int length = head.getShort() & 0xFFFF;
        int status = 1;
        if (length == head.remaining()) {
            String report = read(frame, head.position(), length);
            if (report != null) {
                reports.computeIfAbsent(cmd, k -> new CopyOnWriteArrayList<String>()).add(report);
                status = 0;
            }
        }
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(15);
        out.writeByte(version);
        out.writeShort(cmd);
        out.writeInt(logid);
        out.writeShort(status);
        out.writeShort(0);
        out.flush();
    }

    /** The payload as JSON text (gunzipped if it is gzip), or null when it is no JSON object or array. */
    private static String read(byte[] frame, int offset, int length) {
        try {
            InputStream body = new ByteArrayInputStream(frame, offset, length);
            if (length >= 2 && (frame[offset] & 0xFF) == 0x1f && (frame[offset + 1] & 0xFF) == 0x8b) {
                body = new GZIPInputStream(body);
            }
            String report = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            Object value = new JSONTokener(report).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray ? report : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
