// Stand-in for the offer wall's ad server (not the real service).
package com.bririzo.offer.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It speaks the SDK's TCP frame
 * (tcp/ServerRequest: 13-byte request header, 15-byte reply header; cmd 7/8 requests and cmd 5
 * replies gzipped) on 127.0.0.1 and answers each command from the request: registration hands out
 * uid/pwd, points are kept per uid, app lists are paged from apps.txt beside this file. The same
 * stand-in serves the icons, screenshots and APKs of the list over HTTP (generated placeholders,
 * with Content-Length and Range).
 */
public final class OfferServer {
    /** What the server was asked, one line a request: "cmd 8 [1]", "GET /apk/3.apk bytes=0-65536". */
    public static final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** A test may slow the APK body down (ms per 4 KB) to stop a download half way. */
    public static volatile int apkDelayMs = 0;
    /** A test may have the server ignore Range, as some servers do: it then answers 200 with the whole file. */
    public static volatile boolean ignoreRange = false;
    private static final int APK_SIZE = 64 * 1024;

    private static int tcpPort;
    private static String http;
    private static final List<JSONObject> apps = new ArrayList<JSONObject>();
    private static final Map<Integer, String> pwds = new HashMap<Integer, String>();
    private static final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
    private static final Set<String> rewarded = new HashSet<String>();

    /** Starts both servers once and points offer.server.host/port at them. */
    public static synchronized void start() {
        if (tcpPort == 0) try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(local, 0), 50);
            httpServer.createContext("/", OfferServer::serveFile);
            httpServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            httpServer.start();
            http = "http://127.0.0.1:" + httpServer.getAddress().getPort();
            loadApps();
            final ServerSocket server = new ServerSocket(0, 50, local);
            tcpPort = server.getLocalPort();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread(() -> answer(s)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "offer-server");
            accept.setDaemon(true);
            accept.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("offer.server.host", "127.0.0.1");
        System.setProperty("offer.server.port", String.valueOf(tcpPort));
    }

    private static void loadApps() throws Exception {
        for (String line : Files.readAllLines(new File("stubs/server/com/bririzo/offer/host/apps.txt").toPath())) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            JSONObject app = new JSONObject();
            int id = Integer.parseInt(f[0]);
            app.put("ad_id", id).put("ad_type", Integer.parseInt(f[1])).put("ad_name", f[2]).put("ad_package", f[3])
                    .put("ad_point", Integer.parseInt(f[4])).put("version", f[5]).put("file_size", Integer.parseInt(f[6]))
                    .put("action", f[7]).put("ad_text", f[8]).put("description", f[9]).put("modify_date", 1700000000000L + id)
                    .put("ad_icon", http + "/icon/" + id + ".png").put("down_url", http + "/apk/" + id + ".apk")
                    .put("ad_images", new JSONArray().put(http + "/shot/" + id + "-1.png"));
            if (f.length < 11) app.getJSONArray("ad_images").put(http + "/shot/" + id + "-2.png"); // else one screenshot
            apps.add(app);
        }
    }

    private static void answer(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[13];
            in.readFully(head);
            int cmd = ((head[5] & 0xff) << 8) | (head[6] & 0xff);
            byte[] body = new byte[((head[11] & 0xff) << 8) | (head[12] & 0xff)];
            in.readFully(body);
            String text = new String(cmd == 7 || cmd == 8 ? gunzip(body) : body, StandardCharsets.UTF_8);
            JSONObject reply = new JSONObject();
            int status;
            try {
                status = handle(cmd, text, reply);
            } catch (Exception e) { // not a request of the offer SDK
                log.add("cmd " + cmd + " not understood");
                status = 1;
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            if (cmd == 5) out = gzip(out);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(new byte[] { 0, 0, (byte) ((15 + out.length) >> 8), (byte) (15 + out.length), 1, head[5], head[6] });
            frame.write(head, 7, 4); // logid, echoed
            frame.write(new byte[] { (byte) (status >> 8), (byte) status, (byte) (out.length >> 8), (byte) out.length });
            frame.write(out);
            s.getOutputStream().write(frame.toByteArray()); // one write
            s.getOutputStream().flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers one command into reply; returns the status. */
    private static synchronized int handle(int cmd, String text, JSONObject reply) throws Exception {
        if (cmd == 1) {
            JSONObject req = new JSONObject(text);
            log.add("cmd 1 " + req.optString("app_key"));
            if (req.optString("app_key").length() != 32) return 1;
            int uid = pwds.size() + 1000;
            pwds.put(uid, UUID.randomUUID().toString().substring(0, 8));
            points.put(uid, 0);
            reply.put("uid", uid).put("pwd", pwds.get(uid));
            return 0;
        }
        if (cmd == 8) { // an array of actions, each with its own uid/pwd
            JSONArray actions = new JSONArray(text);
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < actions.length(); i++) {
                JSONObject a = actions.getJSONObject(i);
                if (!known(Integer.parseInt(a.getString("uid")), a.optString("pwd"))) return 2;
                ids.append(i > 0 ? "," : "").append(a.getString("action_id"));
                if (a.getJSONObject("values").has("ad_id")) ids.append("/").append(a.getJSONObject("values").getInt("ad_id"));
            }
            log.add("cmd 8 [" + ids + "]");
            return 0;
        }
        JSONObject req = new JSONObject(text);
        int uid = Integer.parseInt(String.valueOf(req.opt("uid")));
        if (!known(uid, req.optString("pwd"))) {
            log.add("cmd " + cmd + " unknown uid " + uid);
            return 2;
        }
        int balance = points.get(uid);
        switch (cmd) {
        case 2:
            log.add("cmd 2");
            reply.put("point", balance);
            return 0;
        case 3:
            int spend = Integer.parseInt(req.getString("point"));
            log.add("cmd 3 " + spend);
            reply.put("point", balance); // the client stores what comes back, so every reply carries the balance
            if (spend <= 0) return 1;
            if (spend > balance) return 4;
            points.put(uid, balance - spend);
            reply.put("point", balance - spend);
            return 0;
        case 4:
            int adId = req.getInt("ad_id");
            log.add("cmd 4 " + adId + " " + req.getString("install_package"));
            for (JSONObject app : apps) {
                if (app.getInt("ad_id") == adId && app.getString("ad_package").equals(req.getString("install_package"))
                        && rewarded.add(uid + "/" + adId)) {
                    points.put(uid, balance + app.getInt("ad_point"));
                    reply.put("point", balance + app.getInt("ad_point"));
                    return 0;
                }
            }
            return 1; // not an offer app, or already rewarded
        case 5:
            int type = req.getInt("ad_type");
            int page = Integer.parseInt(req.getString("page"));
            log.add("cmd 5 type " + type + " page " + page);
            JSONArray values = new JSONArray();
            int n = 0;
            for (JSONObject app : apps) {
                if (app.getInt("ad_type") == type && n++ >= (page - 1) * 10 && values.length() < 10) values.put(app);
            }
            reply.put("count", values.length()).put("values", values);
            return 0;
        case 7:
            log.add("cmd 7 " + req.getJSONArray("install_package").length());
            return 0;
        default:
            return 1;
        }
    }

    private static boolean known(int uid, String pwd) {
        return pwd.equals(pwds.get(uid));
    }

    /** /icon/ID.png, /shot/ID-N.png (small PNGs) and /apk/ID.apk (APK_SIZE placeholder bytes), with Range. */
    private static void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        log.add("GET " + path + (range == null ? "" : " " + range));
        if (ignoreRange) range = null;
        byte[] data;
        if (path.matches("/icon/\\d+\\.png")) {
            data = png(64, 64, Integer.parseInt(path.replaceAll("\\D", "")));
        } else if (path.matches("/shot/\\d+-[12]\\.png")) {
            data = png(120, 200, path.hashCode());
        } else if (path.matches("/apk/\\d+\\.apk")) {
            data = new byte[APK_SIZE];
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + path.length());
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0, to = data.length - 1;
        if (range != null) {
            // Only the "bytes=first-last" form is read here; HTTP also allows an open end
            // ("bytes=100-") and suffix ranges, which this stub does not understand.
            String[] r = range.substring(6).split("-");
            from = Integer.parseInt(r[0]);
            to = Math.min(to, Integer.parseInt(r[1])); // the SDK asks "bytes=position-total"
            if (from > to) { // the SDK restarts the download on 416
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = from; i <= to; i += 4096) {
                out.write(data, i, Math.min(4096, to + 1 - i));
                out.flush();
                if (apkDelayMs > 0 && path.startsWith("/apk/")) Thread.sleep(apkDelayMs);
            }
        } catch (Exception e) {
            // the client went away
        }
        ex.close();
    }

    private static byte[] png(int w, int h, int seed) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) image.setRGB(x, y, (seed * 0x9E3779B1) & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(out);
        z.write(data);
        z.close();
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream z = new GZIPInputStream(new ByteArrayInputStream(data));
        return z.readAllBytes();
    }
}
