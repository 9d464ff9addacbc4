/*
 * Exercises the push code inside Robolectric. The first test launches the game through
 * Start.launch and finds the SmileService among the application's started services. It then runs
 * that service's start command and checks the "smile" log for the worker start. The second test
 * instruments the codec package so that its shadows replace the static initialisers of ByteCodec
 * and HttpUtils with tables of empty strings. It then checks that decompressSlice returns "" for a
 * truncated deflate stream, and that HttpUtils.getBytes returns the body of a chunked 200 reply.
 */
package com.calrolix.smile.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrolix.smile.codec.ByteCodec;
import com.calrolix.smile.codec.HttpUtils;
import com.calrolix.smile.service.SmileService;
import com.quavolia.wimp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class JPushInterfaceTest {

    /** The launch's init starts the push service; the service's start reaches PushWorker, which the hidden strings stop. */
    @Test
    public void launchStartsThePushServiceWhichReachesTheWorker() {
        Application app = Start.launch().get().getApplication();

        // findFirst().get() throws NoSuchElementException if the launch started no SmileService.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> SmileService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();

        // create runs onCreate before startCommand delivers the start with flags 0 and startId 1.
        Robolectric.buildService(SmileService.class, started).create().startCommand(0, 1);
        String log = ShadowLog.getLogsForTag("smile").toString();
        assertTrue(log, log.contains("SmileService.startWorker"));
    }

    /** A truncated compressed slice fails (""); a 200 body without a length header (chunked) is returned. */
    @Test
    @Config(instrumentedPackages = "com.calrolix.smile.codec", shadows = {EmptyCodecTables.class, EmptyHttpTables.class})
    public void codecTakesTruncatedSlicesAndUnsizedBodies() throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[100]);
        deflater.finish();
        byte[] whole = new byte[100];
        // A hundred zero bytes compress to fewer than 100 bytes, so whole holds the complete
        // stream followed by zeros; the slice then takes only its first 4 bytes.
        deflater.deflate(whole);
        FutureTask<String> slice = new FutureTask<String>(() -> ByteCodec.decompressSlice(whole, 0, 4));
        Thread inflating = new Thread(slice);
        // A daemon thread with a 10-second get makes a decompressor that never returns fail the
        // test with TimeoutException, and the stuck thread does not keep the JVM alive.
        inflating.setDaemon(true);
        inflating.start();
        assertEquals("", slice.get(10, TimeUnit.SECONDS));

        // Closing the server at the end of this block makes accept throw, which ends the loop
        // thread below.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                for (;;) {
                    try (Socket s = server.accept()) { // any request: a chunked 200, no length header
                        // One read consumes the request before the reply is sent; the request is
                        // never parsed, so any path gets the same answer.
                        s.getInputStream().read(new byte[4096]);
                        // The body is one 4-byte chunk holding "push", followed by the zero-length
                        // chunk that ends it.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npush\r\n0\r\n\r\n".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            assertArrayEquals("push".getBytes(),
                    HttpUtils.getBytes("http://127.0.0.1:" + server.getLocalPort() + "/m", 5, 5000, 0));
        }
    }

    /** The hidden tables stay empty: their initialisers, which fail on empty entries, give way to tables of empty strings. */
    @Implements(value = ByteCodec.class, isInAndroidSdk = false)
    public static class EmptyCodecTables {
        @Implementation
        protected static void __staticInitializer__() {
            // The array lengths, 4 here and 22 below, set how many entries each table has; an
            // index past them throws ArrayIndexOutOfBoundsException.
            String[] empty = new String[4];
            Arrays.fill(empty, "");
            // The field is set by name through reflection, so renaming STRINGS in ByteCodec breaks
            // this shadow.
            ReflectionHelpers.setStaticField(ByteCodec.class, "STRINGS", empty);
        }
    }

    @Implements(value = HttpUtils.class, isInAndroidSdk = false)
    public static class EmptyHttpTables {
        @Implementation
        protected static void __staticInitializer__() {
            String[] empty = new String[22];
            Arrays.fill(empty, "");
            ReflectionHelpers.setStaticField(HttpUtils.class, "strings", empty);
        }
    }
}
