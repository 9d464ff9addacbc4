/*
 * Tests ServerRequest.request against Reply, a one-shot loopback server that captures the incoming
 * frame and answers with prepared bytes. A request has a 13-byte header; bytes 2–3 hold the total
 * frame length and the last two bytes hold the body length. A reply header is 15 bytes, adding a
 * two-byte status before its body length. The tests check the exact request header and that the
 * header status overrides res_code in the JSON result. They also check gzip in both directions,
 * and that a short, truncated or refused reply gives null.
 */
package com.bririzo.offer.tcp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's TCP frame, against a bare socket that records the request and sends a given reply. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    @Test
    public void writesTheRequestHeaderAndTakesTheStatusAndBodyOfTheReply() throws Exception {
        byte[] body = "{\"uid\":5,\"pwd\":\"abc\"}".getBytes(UTF_8);
        // The header status is 4 while the body says res_code 0; the test expects 4 in the result.
        Reply reply = new Reply(frame(4, "{\"point\":7,\"res_code\":0}".getBytes(UTF_8), 0));
        JSONObject result = new JSONObject(ServerRequest.request("127.0.0.1", reply.port, 2, new String(body, UTF_8), false, false));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 0x22 is 34, which is the 13 header bytes plus the 21 body bytes, and 0x15 is 21. Byte 6
        // carries the 2 passed to request.
        expected.write(new byte[] { 0, 0, 0, 0x22, 1, 0, 2, 0, 1, (byte) 0xE2, 0x40, 0, 0x15 });
        expected.write(body);
        assertArrayEquals(expected.toByteArray(), reply.request.get());
        assertEquals(4, result.getInt("res_code")); // the header's status wins over the body's
        assertEquals(7, result.getInt("point"));
    }

    @Test
    public void gzipsTheRequestBodyAndUnzipsTheReplyWhenAsked() throws Exception {
        Reply reply = new Reply(frame(0, gzip("{\"count\":1}"), 0));
        String result = ServerRequest.request("127.0.0.1", reply.port, 8, "[{\"action_id\":\"1\"}]", true, true);

        byte[] request = reply.request.get();
        // With gzip on, both length fields count the compressed body; the total length therefore
        // equals the whole frame, and the body length equals the frame minus 13.
        assertEquals(request.length, ((request[2] & 0xff) << 8) | (request[3] & 0xff));
        assertEquals(request.length - 13, ((request[11] & 0xff) << 8) | (request[12] & 0xff));
        byte[] sent = new GZIPInputStream(new ByteArrayInputStream(request, 13, request.length - 13)).readAllBytes();
        assertEquals("[{\"action_id\":\"1\"}]", new String(sent, UTF_8));
        assertEquals(1, new JSONObject(result).getInt("count"));
    }

    @Test
    public void aShortOrMissingReplyIsNoReply() throws Exception {
        // claimMore of 5 makes the header claim 7 body bytes while only 2 arrive before the server
        // closes the socket.
        assertNull(ServerRequest.request("127.0.0.1", new Reply(frame(0, "{}".getBytes(UTF_8), 5)).port, 2, "{}", false, false));
        // Ten bytes are fewer than the 15-byte reply header.
        assertNull(ServerRequest.request("127.0.0.1", new Reply(new byte[] { 0, 0, 0, 10, 1, 0, 2, 0, 0, 0 }).port, 2, "{}", false, false));
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Once the listener is closed, connecting to its port is refused.
        closed.close();
        assertNull(ServerRequest.request("127.0.0.1", closed.getLocalPort(), 2, "{}", false, false));
    }

    /** A reply frame; a body length that claims more bytes than sent. */
    private static byte[] frame(int status, byte[] body, int claimMore) {
        // Only the body-length field overstates the body; bytes 2–3 count just the bytes actually
        // sent. For example, "{}" with claimMore 5 gives a total of 17 and a body field of 7.
        int n = body.length + claimMore;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The (byte) casts keep only the low 16 bits of each length. The three-argument write is
        // used because it declares no IOException, which frame does not declare.
        out.write(new byte[] { 0, 0, (byte) ((15 + body.length) >> 8), (byte) (15 + body.length), 1, 0, 2, 0, 1, (byte) 0xE2, 0x40,
                (byte) (status >> 8), (byte) status, (byte) (n >> 8), (byte) n }, 0, 15);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(text.getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    /** Accepts one connection on 127.0.0.1, keeps the request frame and answers with the given bytes. */
    private static final class Reply {
        /**
         * Completes with either the captured frame or the server-side exception, so a later get()
         * rethrows a server failure instead of waiting.
         */
        final CompletableFuture<byte[]> request = new CompletableFuture<byte[]>();
        final int port;

        Reply(byte[] answer) throws Exception {
            // Port 0 picks a free port. The socket is bound before the thread starts, so the
            // client's connect is queued even if accept has not run yet.
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            port = server.getLocalPort();
            new Thread(() -> {
                try (ServerSocket s = server; Socket c = s.accept()) {
                    DataInputStream in = new DataInputStream(c.getInputStream());
                    byte[] head = new byte[13];
                    in.readFully(head);
                    // Reads exactly as many body bytes as the header's body-length field states.
                    byte[] all = new byte[13 + (((head[11] & 0xff) << 8) | (head[12] & 0xff))];
                    System.arraycopy(head, 0, all, 0, 13);
                    in.readFully(all, 13, all.length - 13);
                    request.complete(all);
                    // Closing both sockets when the try ends terminates the reply stream, which is
                    // what makes a short answer arrive truncated.
                    c.getOutputStream().write(answer);
                } catch (Exception e) {
                    request.completeExceptionally(e);
                }
            }).start();
        }
    }
}
