/*
 * Robolectric tests that launch WimpActivity through Start.launch() and check what it does to the
 * engine, media players, preferences, dialogs, alarms, notifications and started activities.
 * Engine calls are compared as the newline-separated text that EngineLog.given() returns, cleared
 * just before the step under test so only that step's calls remain. The tests call the activity's
 * static entry points and read its static fields (m_soundPlayer, mView, videoHolder) directly.
 * Work the activity leaves on the main looper is run with idle() before each check that needs it.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolia.statistics.StatAgent;
import com.quavolia.wimp.host.EngineLog;
import com.quavolia.wimp.host.Start;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WimpActivityTest {

    /**
     * Runs every task already due on the paused main looper; without it, work posted by the
     * activity would not have happened when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheEngineSurfaceAndHandsItTheAssets() {
        // Cleared before launching so that given() holds only the calls made during this launch.
        EngineLog.clear();
        WimpActivity game = Start.launch().get();

        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof WimpView);
        String given = EngineLog.given();
        assertTrue(given, given.contains("setAssetManager") && given.contains("onPause(false)"));
    }

    @Test
    public void launchReadsSimChannelAndOnlineParameterAndRunsTheLifecycleInOrder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The operator code is set before launch because the activity reads it while starting and
        // picks its billing from it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        ActivityController<WimpActivity> launched = Start.launch();
        WimpActivity game = launched.get();

        assertNotNull("a CMCC SIM starts MM billing", game.purchase);
        // The channel is read by reflection from a private static field and must match the channel
        // entry of /mmiap.xml.
        Field channel = StatAgent.class.getDeclaredField("mAppChannel");
        channel.setAccessible(true);
        assertEquals("0000000000", channel.get(null)); // the <channel> of /mmiap.xml

        assertTrue(WimpActivity.AreOffersSupported());
        // The online parameter key is "channel" followed by the channel read above, so
        // "channel0000000000" set to "off" turns offers off.
        game.getSharedPreferences(MobclickAgent.ONLINE_SETTING, Context.MODE_PRIVATE).edit()
                .putString("channel0000000000", "off").commit();
        assertFalse(WimpActivity.AreOffersSupported());
        // isOffer is static, so it keeps its value into later launches unless it is set back here.
        Field isOffer = WimpActivity.class.getDeclaredField("isOffer");
        isOffer.setAccessible(true);
        isOffer.set(null, true); // the next launch stands for a new process, which starts with offers on

        EngineLog.clear();
        // The three onPause entries expected below alternate true, false, true, in step with the
        // pause, resume and pause calls; getSecondsLeft and beforeExit come after stop and
        // destroy.
        launched.pause().resume().pause().stop().destroy();
        idle();
        assertEquals("onPause(true)\nonPause(false)\nonPause(true)\ngetSecondsLeft\nbeforeExit\n", EngineLog.given());
        // After destroy, the activity is expected to have killed its own process, which
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void musicLoopsPausesScalesAndReleases() {
        // ShadowMediaPlayer needs media info for a data source; this gives every source a 1000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Start.launch();

        WimpActivity.PlaySound("music.wav");
        MediaPlayer first = WimpActivity.m_soundPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertTrue(first.isLooping());
        // The multiplier scales the volume: 0.5 × 0.8 gives the 0.4 checked on the player's left
        // channel.
        WimpActivity.SetVolumeMult(0.5f);
        WimpActivity.SetVolume(0.8f);
        assertEquals(0.4f, shadowOf(first).getLeftVolume(), 1e-6);
        WimpActivity.PauseSound(true);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(first).getState());
        WimpActivity.PauseSound(false);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

        // the next track releases this one and keeps the volume set so far
        WimpActivity.PlaySound("music.wav");
        // m_soundPlayer is replaced by a new player, so the old one must be kept in first to check
        // that it was released.
        ShadowMediaPlayer next = shadowOf(WimpActivity.m_soundPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(0.4f, next.getLeftVolume(), 1e-6);

        WimpActivity.StopSound();
        assertEquals(ShadowMediaPlayer.State.END, next.getState());
    }

    @Test
    public void cutsceneCoversTheGameUntilTouchedOrFinished() {
        Start.launch();

        WimpActivity.ShowVideo();
        // ShowVideo's view changes are checked only after idle() has run the queued work.
        idle();
        assertNotNull(WimpActivity.videoHolder.getParent());
        assertEquals(View.INVISIBLE, WimpActivity.mView.getVisibility());
        // The expected URI is built from the package name and the raw resource id of the cutscene.
        assertEquals(Uri.parse("android.resource://com.quavolia.wimp/" + R.raw.cutscene),
                Uri.parse(shadowOf(WimpActivity.videoHolder).getVideoURIString()));

        // A single ACTION_DOWN is enough to remove the video and show the game view again.
        WimpActivity.videoHolder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(WimpActivity.videoHolder.getParent());
        assertEquals(View.VISIBLE, WimpActivity.mView.getVisibility());

        WimpActivity.ShowVideo();
        idle();
        // The shadow video view never plays, so the completion listener is called directly; it is
        // passed null because the listener is not expected to use its argument.
        shadowOf(WimpActivity.videoHolder).getOnCompletionListener().onCompletion(null);
        assertNull(WimpActivity.videoHolder.getParent());
        assertEquals(View.VISIBLE, WimpActivity.mView.getVisibility());
    }

    @Test
    public void progressSurvivesANewStoreAndAbsentKeysReadZero() {
        Start.launch();

        // A key that was never written reads 0.
        assertEquals(0, WimpActivity.ProgressLocalReadInt("episode_2_stars"));
        WimpActivity.ProgressLocalWriteInt("episode_2_stars", 17);
        // Initialising the preferences again stands for a fresh store; the value written before it
        // must still read 17, both locally and from the cloud read.
        WimpActivity.initializePreferences();
        assertEquals(17, WimpActivity.ProgressLocalReadInt("episode_2_stars"));
        assertEquals(17, WimpActivity.ProgressCloudReadInt("episode_2_stars"));
    }

    @Test
    public void levelFinishedSavesTheFurthestLevelReached() {
        WimpActivity game = Start.launch().get();

        // level events count 20 levels an episode: episode 2, level 5 is level 45
        WimpActivity.OnLevelFinished(2, 5, 3, false);
        // idle() lets the save run before the preference is read.
        idle();
        assertEquals(45, game.getSharedPreferences("cacheData", Context.MODE_PRIVATE).getInt("levelCompleted", 0));

        // replaying an earlier level keeps the furthest level reached
        WimpActivity.OnLevelFinished(0, 7, 1, false);
        idle();
        assertEquals(45, game.getSharedPreferences("cacheData", Context.MODE_PRIVATE).getInt("levelCompleted", 0));
    }

    @Test
    public void tutorShowsTheLevelsStrategyUntilClosed() {
        WimpActivity game = Start.launch().get();

        // the tutor counts 21 levels an episode: episode 2, level 5 is entry 47
        WimpActivity.OnTutor(2, 5);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title shows the entry number counted from 1, so index 47 appears as 48.
        assertEquals(game.getString(R.string.strategy_num_title, 48),
                ((TextView) dialog.findViewById(R.id.strategy_title)).getText().toString());
        assertEquals(game.getResources().getStringArray(R.array.array_strategy_content)[47],
                ((TextView) dialog.findViewById(R.id.strategy_content)).getText().toString());
        assertEquals(game.getResources().getStringArray(R.array.array_strategy_link_addr)[47],
                ((TextView) dialog.findViewById(R.id.strategy_video_link_text)).getText().toString());

        // Clicking the close view must dismiss the dialog once the looper has run.
        dialog.findViewById(R.id.strategy_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stoppingArmsTheNewLivesAlarmWhoseNotificationOpensTheGame() throws Exception {
        ActivityController<WimpActivity> launched = Start.launch();
        Context app = RuntimeEnvironment.getApplication();
        // The time is taken before stop, so the alarm time is compared with a 2000 ms tolerance.
        long stoppedAt = System.currentTimeMillis();
        launched.pause().stop();
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 600 × 1000 ms puts the new-lives alarm 600 seconds after the activity stops.
        assertEquals(stoppedAt + 600 * 1000L, alarm.triggerAtTime, 2000);
        assertEquals("giveLife", shadowOf(alarm.operation).getSavedIntent().getAction());

        // Sending the alarm's PendingIntent delivers its "giveLife" intent; idle() then lets the
        // receiver post its notification.
        alarm.operation.send();
        idle();
        List<Notification> posted =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's text is checked exactly as posted.
        assertEquals("请点击进入游戏闯关！", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Opening the notification's content intent must start WimpActivity.
        posted.get(0).contentIntent.send();
        assertEquals(WimpActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserOpensTheUrlAndBackGoesToTheEngineBeforeFinishing() {
        WimpActivity game = Start.launch().get();

        WimpActivity.OpenBrowser("http://www.studio.example/news");
        // The URL is passed unchanged as the data of an ACTION_VIEW intent.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.studio.example/news", browse.getDataString());

        EngineLog.clear();
        // Back is dispatched as a down and an up event; the engine must be told first, and then
        // the activity finishes.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(EngineLog.given().startsWith("onBackPressed"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void moreGamesOpensTheExchangeView() {
        WimpActivity game = Start.launch().get();

        WimpActivity.OnMoreGames();
        Intent more = shadowOf(game).getNextStartedActivity();
        // The started intent is used to build and set up the exchange activity, whose ad container
        // and list must both be filled.
        UmengActivity exchange = Robolectric.buildActivity(UmengActivity.class, more).setup().get();
        assertTrue(((ViewGroup) exchange.findViewById(R.id.ad)).getChildCount() > 0);
        assertTrue(((ListView) exchange.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }
}
