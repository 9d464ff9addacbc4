/*
 * Launches the game, triggers reports through level events, pauses and an eStore purchase, then
 * polls the shared statistics server for the reports filed under each cmd number: 2 for the enter,
 * 3 for events, 4 for use time and 5 for payments. StatAgent sends from its own threads, so await
 * and waitFor poll every 50 ms for up to 10 s. Stopping the server makes reports stay in
 * PreferenceManager, and two tests check that they are resent, on a wifi connectivity change or
 * together with the next report, and that the store is then emptied. The @After restarts the
 * server so a test that stopped it cannot leave it down for the next one.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.estore.ui.CTEStoreSDKActivity;
import com.quavolia.statistics.PreferenceManager;
import com.quavolia.statistics.StatAgent;
import com.quavolia.wimp.host.Start;
import com.quavolia.wimp.host.StatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** StatAgent's reports as the game makes them, arriving at the statistics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * The one server that every launch reports to; tests clear it just before the reports they
     * check.
     */
    private final StatServer server = Start.stats;

    @After
    public void serverBack() {
        server.start();
    }

    @Test
    public void launchReportsTheEnter() throws Exception {
        // Cleared before the launch so the enter report counted is this launch's.
        server.clear();
        Start.launch();

        JSONObject enter = await(2, 1).get(0);
        assertEquals("0000000000", enter.getString("channel"));
        assertEquals("com.quavolia.wimp", enter.getString("package"));
        assertEquals("1.0", enter.getString("version"));
        assertEquals(0, enter.getInt("user_type"));
    }

    @Test
    public void levelStartAndFinishReportEvents() throws Exception {
        Start.launch();
        // Cleared after the launch so only the two level events are counted.
        server.clear();

        // Episode 1, level 3 must give values "23" in both events.
        WimpActivity.OnLevelStarted(1, 3);
        WimpActivity.OnLevelFinished(1, 3, 4, false);

        List<String> events = new ArrayList<String>();
        for (JSONObject event : await(3, 2)) {
            assertEquals("23", event.getString("values"));
            assertEquals("com.quavolia.wimp", event.getString("package"));
            events.add(event.getString("event_id"));
        }
        assertTrue(events.toString(), events.contains("level_start") && events.contains("level_finished"));
    }

    @Test
    public void pauseReportsTheUseTime() throws Exception {
        ActivityController<WimpActivity> game = Start.launch();
        // Read before pause: the use report carries it as event_start, and afterwards the stored
        // enter time is reset to 0.
        long entered = PreferenceManager.getEnterAppTime();
        server.clear();

        game.pause();

        JSONObject use = await(4, 1).get(0);
        assertEquals(entered, use.getLong("event_start"));
        assertTrue(use.getLong("event_end") >= entered);
        assertEquals("1.0", use.getString("version"));
        waitFor(() -> PreferenceManager.getEnterAppTime() == 0);
    }

    /** Reports kept while the server is away go out on a connectivity change (wifi only); the open session is not cut by it. */
    @Test
    public void connectivityResendsTheKeptReportsAndClearsTheStore() throws Exception {
        ActivityController<WimpActivity> game = Start.launch();
        // With the server stopped, the level event, the payment and the use time are all kept in
        // preferences.
        server.stop();
        WimpActivity.OnLevelStarted(0, 7);
        buyTenLivesAtTheStore(game.get());
        game.pause();
        waitFor(() -> !PreferenceManager.getUseTimeJsonValue().isEmpty() && stored().length() == 2 // level_start, payLife15
                && !PreferenceManager.getPayJsonValue().isEmpty() && PreferenceManager.getEnterAppTime() == 0);
        // The kept use-time entry, kept so its event_start can be compared with the one resent.
        JSONObject kept = new JSONArray(PreferenceManager.getUseTimeJsonValue()).getJSONObject(0);

        server.start();
        // Resuming stores a new enter time; it is recorded to prove the resend leaves the open
        // session untouched.
        game.resume();
        long entered = PreferenceManager.getEnterAppTime();
        server.clear();
        // Counts the handler threads before the broadcast so the test can wait for the resend's
        // own thread to end.
        long handlerThreads = handlerThreads();
        ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is cleared and wifi set connected, so the broadcast reports a wifi connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is delivered when the main looper is idled.
        game.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        await(3, 2);
        assertTrue(server.reports(3).toString(), server.reports(3).get(0).contains("\"level_start\""));
        // item_id "2" is the ten-lives purchase made at the store.
        assertEquals("2", await(5, 1).get(0).getString("item_id"));
        List<JSONObject> used = await(4, 1);
        // Exactly one use-time entry: the kept one, not the session opened by resume.
        assertEquals(1, used.size());
        assertEquals(kept.getLong("event_start"), used.get(0).getLong("event_start"));
        waitFor(() -> PreferenceManager.getUseTimeJsonValue().isEmpty() && PreferenceManager.getEventValue().isEmpty()
                && PreferenceManager.getPayJsonValue().isEmpty());
        assertEquals(entered, PreferenceManager.getEnterAppTime());
        waitFor(() -> handlerThreads() <= handlerThreads); // the resend's handler thread has ended
    }

    /** A new process whose first call is an exit, while the stored flag still says registered, reports and does not crash. */
    @Test
    public void exitFirstInANewProcessReportsTheBacklog() throws Exception {
        Activity game = Start.launch().get();
        // Waits until the stored flag says the receiver is registered before the statics are
        // cleared.
        waitFor(() -> PreferenceManager.isRegistConnectReceiver());
        // Clearing both statics makes the next getInstance behave as in a new process while the
        // stored flag still says registered.
        ReflectionHelpers.setStaticField(StatAgent.class, "mStatAgent", null);
        ReflectionHelpers.setStaticField(StatAgent.class, "mNetWorkReceiver", null);
        PreferenceManager.saveUseTimeJsonValue("[{\"event_start\":1,\"event_end\":2}]");
        server.clear();

        StatAgent.getInstance(game).exitApp(true);

        // Passes when the kept use time, with event_start 1, reaches the server.
        assertEquals(1, await(4, 1).get(0).getLong("event_start"));
    }

    /** Reports made while the server is away (two at once) are kept, merged with the next, and cleared on res_code 0. */
    @Test
    public void keptReportsAreMergedWithTheNextAndClearedWhenAccepted() throws Exception {
        Start.launch();
        server.stop();
        // A finished level produces two events at once, both kept while the server is down.
        WimpActivity.OnLevelFinished(0, 5, 2, true);
        waitFor(() -> stored().length() == 2);

        server.start();
        server.clear();
        WimpActivity.OnLevelStarted(0, 6);

        // One report with three entries: the two kept events first and the new level_start last.
        List<JSONObject> sent = await(3, 3);
        assertEquals(1, server.reports(3).size());
        assertEquals("level_start", sent.get(2).getString("event_id"));
        waitFor(() -> PreferenceManager.getEventValue().isEmpty());
    }

    private static long handlerThreads() {
        // Counts live threads with the exact name "hander_thread" as StatAgent names its handler
        // thread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "hander_thread".equals(t.getName())).count();
    }

    private static JSONArray stored() {
        // An empty store gives an empty array; a parse error becomes an AssertionError so
        // waitFor's BooleanSupplier can call this without checked exceptions.
        try {
            String events = PreferenceManager.getEventValue();
            return events.isEmpty() ? new JSONArray() : new JSONArray(events);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A paid order at the eStore (ChinaNet SIM), its answer handed back to the game as the system does. */
    private static void buyTenLivesAtTheStore(Activity game) {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        // The paid flag is static, so the finally resets it whether or not the purchase path
        // throws.
        CTEStoreSDKActivity.setAnswerPaid(true);
        try {
            WimpActivity.Purchase("lives_10");
            ShadowActivity shadow = shadowOf(game);
            Intent order = shadow.getNextStartedActivityForResult().intent;
            // setup runs the store through its lifecycle; its result is delivered back to the game
            // as the system would.
            Activity store = Robolectric.buildActivity(CTEStoreSDKActivity.class, order).setup().get();
            shadow.receiveResult(order, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        } finally {
            CTEStoreSDKActivity.setAnswerPaid(false);
        }
    }

    /** The entries of the reports for cmd, once there are at least count of them (StatAgent sends on its own threads). */
    private List<JSONObject> await(int cmd, int count) throws Exception {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        // Each poll rebuilds the list from all reports for cmd: a report starting with "["
        // contributes every array entry, any other is one object; after 10 s the assertion fails
        // with whatever has arrived.
        for (long end = System.currentTimeMillis() + 10000; entries.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            entries.clear();
            for (String report : server.reports(cmd)) {
                if (report.startsWith("[")) {
                    JSONArray array = new JSONArray(report);
                    for (int i = 0; i < array.length(); i++) {
                        entries.add(array.getJSONObject(i));
                    }
                } else {
                    entries.add(new JSONObject(report));
                }
            }
        }
        assertTrue("cmd " + cmd + " got " + entries, entries.size() >= count);
        return entries;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each 50 ms sleep, so one already true returns at once;
        // after 10 s the assertion fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
