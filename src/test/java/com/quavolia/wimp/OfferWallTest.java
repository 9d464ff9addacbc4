/*
 * Drives the offer wall end to end inside Robolectric. Each test starts the game with Start.launch
 * or opens the wall through WimpActivity.PopupOffer. It then checks views by numeric id, toasts,
 * notifications, files and the OfferServer request log, polling background work with
 * OfferHost.until. Coverage runs from registration and list preloading to paged tabs with pull
 * gestures, the detail page and preview, resumable APK downloads, install rewards with their
 * offline queue, and points reads and spends. Several tests switch static state such as
 * OfferServer flags, AppConstant.OPEN_NO_SDCARD_STATUS, the storage state or a system property,
 * and restore some of it in finally blocks.
 */
package com.quavolia.wimp;

import static com.bririzo.offer.host.OfferHost.opened;
import static com.bririzo.offer.host.OfferHost.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririzo.offer.AppDetailActivity;
import com.bririzo.offer.AppListActivity;
import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.UpdatePointsNotifier;
import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.host.OfferHost;
import com.bririzo.offer.host.OfferServer;
import com.bririzo.offer.pullrefresh.PullToRefreshListView;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.StringUtils;
import com.quavolia.wimp.host.EngineLog;
import com.quavolia.wimp.host.Start;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The offer wall's jobs, started as the game starts them (Start.launch, the engine's PopupOffer). */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * Each callback is recorded as "action:point" or "action:message:code", so a test checks a
     * whole sequence of results with one list comparison.
     */
    private final List<String> points = new ArrayList<String>();
    private final UpdatePointsNotifier notifier = new UpdatePointsNotifier() {
        public void getUpdatePoints(int action, int currentPoint) {
            points.add(action + ":" + currentPoint);
        }

        public void getUpdatePointsFailed(int action, String errorMessage, int errorCode) {
            points.add(action + ":" + errorMessage + ":" + errorCode);
        }
    };

    /**
     * Both logs are static, so they are cleared first to keep entries from an earlier test out of
     * this one's assertions.
     */
    private static ActivityController<WimpActivity> launch() {
        EngineLog.clear();
        OfferServer.log.clear();
        return Start.launch();
    }

    @Test
    public void launchRegistersReportsTheInstalledAppsAndPreloadsTheListsAndDestroyReleases() {
        ActivityController<WimpActivity> game = launch();
        File cache = RuntimeEnvironment.getApplication().getDir("offer_cache", 0);
        assertTrue(until(() -> OfferPreferenceManager.isInitInstall() && cache.list().length == 3));
        assertTrue(OfferPreferenceManager.getUid() > 0 && !StringUtils.isEmpty(OfferPreferenceManager.getPassWd()));
        // Passing the log as the message makes a failure print every recorded request.
        assertTrue(OfferServer.log.toString(), OfferServer.log.containsAll(Arrays.asList("cmd 1 a3f1c2d4e5b6a7980f1e2d3c4b5a6978",
                "cmd 7 1", "cmd 5 type 0 page 1", "cmd 5 type 1 page 1", "cmd 5 type 2 page 1")));

        // Tearing the activity down must unregister both receivers, which the two flags report.
        game.pause().stop().destroy();
        assertFalse(OfferPreferenceManager.isRegistInstallReceiver() || OfferPreferenceManager.isRegistConnectChangeReceiver());
    }

    @Test
    public void popupOfferShowsTheTabsWithIconsAndPullUpLoadsTheNextPage() {
        AppListActivity wall = openWall();
        // Ids 40005 to 40007 are the three tab labels, compared in one string.
        assertEquals("今日热门 新潮游戏 精品应用", text(wall, 40005) + " " + text(wall, 40006) + " " + text(wall, 40007));
        ListView list = ((PullToRefreshListView) wall.findViewById(40013)).getRefreshableView();
        // Child 0 is the pull header, so child 1 is the first app row; the wait ends once its icon
        // bitmap is 64 pixels wide and the "cmd 8 [1]" request is logged.
        assertTrue(until(() -> iconWidth(list.getChildAt(1)) == 64 && OfferServer.log.contains("cmd 8 [1]")));
        TextView label = (TextView) ((ViewGroup) ((PullToRefreshListView) wall.findViewById(40013)).getLoadingLayout().getChildAt(1)).getChildAt(1);
        // The last-update label sits in the second child of the loading layout's second child, and
        // it shows the fetch time of the hot list.
        assertEquals("最后更新：" + StringUtils.formatTime(OfferPreferenceManager.getHotAppListFetchTime()), label.getText().toString());

        // Dragging up at the end of the list requests page 2. Its 3 rows join the 10 of page 1 to
        // make 13, and the toast reports that nothing more follows.
        pull(wall, -600);
        assertTrue(until(() -> rows(list) == 13));
        assertTrue(OfferServer.log.contains("cmd 5 type 0 page 2") && ShadowToast.showedToast("已加载全部"));

        // The second tab loads 4 rows, and view 40002 then shows that tab's name.
        wall.findViewById(40006).performClick();
        assertTrue(until(() -> rows(list) == 4 && iconWidth(list.getChildAt(1)) == 64));
        assertEquals("新潮游戏", text(wall, 40002));
        wall.findViewById(40007).performClick();
        assertTrue(until(() -> rows(list) == 3));
    }

    @Test
    public void aRowOpensTheDetailWithScreenshotsNextAndThePreview() {
        AppDetailActivity detail = openDetail(openWall());
        assertTrue(until(() -> iconWidth(detail.findViewById(30019)) == 120 && iconWidth(detail.findViewById(30020)) == 120));
        assertEquals("天气通 版本 2.1 大小 1.50M 每小时更新的本地天气预报。", text(detail, 30011) + " " + text(detail, 30012) + " "
                + text(detail, 30013) + " " + text(detail, 30015));
        assertEquals(64, iconWidth(detail.findViewById(30010)));
        assertEquals(View.GONE, detail.findViewById(30021).getVisibility());

        // View 30002 moves the detail page to the next app, which also logs "cmd 8 [2/2]".
        detail.findViewById(30002).performClick();
        assertTrue(until(() -> text(detail, 30011).equals("记账本") && OfferServer.log.contains("cmd 8 [2/2]")));
        detail.findViewById(30019).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview gallery and view 80002 both hold two entries.
        assertEquals(2, ((Gallery) preview.findViewById(80001)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) preview.findViewById(80002)).getChildCount());
    }

    @Test
    public void withoutAnSdCardADetailLoadsItsOnlyScreenshotAndWithoutAPositionItsInstallDoesNothing() {
        AppListActivity wall = openWall();
        wall.findViewById(40007).performClick();
        ListView list = ((PullToRefreshListView) wall.findViewById(40013)).getRefreshableView();
        assertTrue(until(() -> rows(list) == 3));
        AppConstant.OPEN_NO_SDCARD_STATUS = true;
        // Both the static switch and the unmounted storage are needed for this path; the finally
        // block restores them because both outlive the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            // With the pull header at index 0, position 3 is the third app of the third tab.
            list.performItemClick(list.getChildAt(3), 3, 3);
            AppDetailActivity detail = opened(AppDetailActivity.class);
            assertEquals("视频", text(detail, 30011));
            assertTrue(until(() -> iconWidth(detail.findViewById(30019)) == 120 && detail.findViewById(30021).getVisibility() == View.GONE));
        } finally {
            AppConstant.OPEN_NO_SDCARD_STATUS = false;
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }

        // An empty Intent carries no app position, so the page toasts a load failure; the later
        // click only shows that install does not throw.
        AppDetailActivity none = Robolectric.buildActivity(AppDetailActivity.class, new Intent()).setup().get();
        assertTrue(ShadowToast.showedToast("数据加载失败"));
        none.findViewById(30006).performClick();
    }

    @Test
    public void installDownloadsWithProgressResumesThenItsInstallRewardsTheEngine() throws Exception {
        AppDetailActivity detail = openDetail(openWall());
        // The delay slows the APK stream so the progress notification appears before the download
        // ends; stopping the service mid-transfer leaves a partial file behind.
        OfferServer.apkDelayMs = 100;
        detail.findViewById(30006).performClick();
        assertTrue(until(() -> notified().startsWith("正在下载，已完成")));
        OfferHost.stopService("com.bririzo.offer.download.DownloadService");
        OfferServer.apkDelayMs = 0;

        detail.findViewById(30006).performClick(); // again: resumes from the .tmp file
        assertTrue(until(() -> notified().equals("下载完成，请点击安装!")));
        assertTrue(ShadowToast.showedToast("继续下载应用 天气通"));
        // A resumed request asks for a range starting after byte 0.
        assertTrue(OfferServer.log.toString(), OfferServer.log.stream().anyMatch(l -> l.matches("GET /apk/1.apk bytes=[1-9]\\d*-65536")));
        File apk = new File(AppConstant.DIR_APP_APK).listFiles()[0];
        String url = ((AppInfo) OfferConnect.mTodayHotInfos.get(0)).url; // the whole APK, the resumed part at its place
        // Compares the stored file with a fresh full download from the same URL, so bytes appended
        // at the wrong offset fail the assertion.
        assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(until(() -> OfferServer.log.containsAll(Arrays.asList("cmd 8 [3/1]", "cmd 8 [4/1]"))));

        // The package-added broadcast for the downloaded app earns 30 points for the engine, shows
        // a toast and removes the offer notification.
        added("com.example.weather");
        assertTrue(until(() -> EngineLog.given().contains("earnedPointsPoints(30)")));
        assertTrue(ShadowToast.showedToast("恭喜您，安装应用成功获取 30 积分"));
        assertEquals("", notified());
    }

    @Test
    public void aPausedDownloadLeavesNoWatchBehindAndResumesWholeFromAServerWithoutRanges() throws Exception {
        AppDetailActivity detail = openDetail(openWall());
        OfferServer.apkDelayMs = 100;
        detail.findViewById(30006).performClick();
        assertTrue(until(() -> notified().startsWith("正在下载，已完成")));
        detail.findViewById(30006).performClick(); // pauses
        // Checks by class name that no DownloadThread is still alive after the pause.
        assertTrue(until(() -> ShadowToast.showedToast("暂停此应用下载") && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().equals("com.bririzo.offer.download.DownloadThread"))));
        OfferServer.apkDelayMs = 0;
        // ignoreRange makes the server answer 200 with the whole APK. The resumed download must
        // then start over rather than append, or the byte comparison below fails.
        OfferServer.ignoreRange = true;
        try {
            detail.findViewById(30006).performClick(); // resumes; the server answers 200 with the whole APK
            assertTrue(until(() -> notified().equals("下载完成，请点击安装!")));
        } finally {
            OfferServer.ignoreRange = false;
        }
        String url = ((AppInfo) OfferConnect.mTodayHotInfos.get(0)).url;
        assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(new File(AppConstant.DIR_APP_APK).listFiles()[0].toPath()));
    }

    @Test
    public void anInstallOfflineIsQueuedAndResentWhenTheWallOpensAgain() throws Exception {
        // Opening and closing the wall first makes sure registration has finished before going
        // offline.
        openWall().finish();
        OfferHost.setOnline(false);
        added("com.example.ledger");
        assertTrue(ShadowToast.showedToast("网络不给力，安装应用获取积分失败"));
        // Offline, the install report is written to the resend file instead of being sent.
        assertTrue(new String(Files.readAllBytes(new File(OfferPreferenceManager.getResendFilePath()).toPath())).contains("com.example.ledger"));

        OfferHost.setOnline(true);
        // Reopening the wall resends the queued install, which earns 20 points and removes the
        // package from the file.
        WimpActivity.PopupOffer();
        opened(AppListActivity.class);
        assertTrue(until(() -> EngineLog.given().contains("earnedPointsPoints(20)")));
        assertFalse(new String(Files.readAllBytes(new File(OfferPreferenceManager.getResendFilePath()).toPath())).contains("com.example.ledger"));
    }

    @Test
    public void pointsAreReadAndSpentWithTheirFailureCodes() {
        openWall();
        added("com.example.weather");
        assertTrue(until(() -> EngineLog.given().contains("earnedPointsPoints(30)")));
        OfferConnect offers = OfferConnect.getInstance(RuntimeEnvironment.getApplication());
        offers.getCurrentPoints(notifier);
        assertTrue(until(() -> points.size() == 1));
        offers.spendPoint(20, notifier);
        assertTrue(until(() -> points.size() == 2));
        offers.spendPoint(20, notifier);
        assertTrue(until(() -> points.size() == 3));
        offers.spendPoint(0, notifier);
        assertTrue(until(() -> points.size() == 4));
        OfferHost.setOnline(false);
        offers.getCurrentPoints(notifier);
        offers.spendPoint(5, notifier);
        assertTrue(until(() -> points.size() == 6));
        // Trace: 30 points earned, so the read gives 30. Spending 20 leaves 10, another 20 fails
        // with code 4, and spending 0 fails with code 1. Offline, both calls fail with -2. 10011
        // marks reads and 10014 marks spends.
        assertEquals(Arrays.asList("10011:30", "10014:10", "10014:当前积分不足，去下载应用获取更多积分吧:4",
                "10014:消费积分失败，请稍后重试:1", "10011:网络不给力，请稍后重试:-2", "10014:网络不给力，请稍后重试:-2"), points);
    }

    @Test
    public void offlineTheWallAndTheDownloadSayTheNetworkIsDown() {
        AppListActivity wall = openWall();
        OfferHost.setOnline(false);
        // A positive dy drags down at the top of the list, which starts a refresh.
        pull(wall, 600);
        assertTrue(until(() -> ShadowToast.showedToast("网络不给力")));
        openDetail(wall).findViewById(30006).performClick();
        assertTrue(until(() -> ShadowToast.showedToast("网络不给力，停止下载，请检查网络后重试")));
        OfferHost.setOnline(true); // Wi-Fi only: no mobile network on this device
        // Checked without until: the flag is already true right after going online.
        assertTrue(OfferConnect.mNetWorkIsRunning);
    }

    @Test
    public void pullingUpAtTheLastPageAddsNothingAndPullingDownStartsOver() {
        AppListActivity wall = openWall();
        PullToRefreshListView pull = (PullToRefreshListView) wall.findViewById(40013);
        pull(wall, -600);
        assertTrue(until(() -> rows(pull.getRefreshableView()) == 13));
        OfferServer.log.clear();
        int toasts = ShadowToast.shownToastCount();
        pull(wall, -600);
        assertTrue(until(() -> OfferServer.log.contains("cmd 5 type 0 page 2") && ShadowToast.shownToastCount() > toasts));
        assertEquals(13, rows(pull.getRefreshableView()));
        pull(wall, 600);
        assertTrue(until(() -> OfferServer.log.contains("cmd 5 type 0 page 1") && rows(pull.getRefreshableView()) == 10));
    }

    @Test
    public void aRefusedInstallReportFailsAndAnUnansweredOneIsQueued() throws Exception {
        openWall();
        // This notifier receives install rewards as action 10026; a second install of the same
        // package is refused with code 1.
        OfferConnect.initUpdateNoti(notifier);
        added("com.example.weather");
        added("com.example.weather"); // rewarded once only
        assertTrue(until(() -> points.size() == 2));
        assertEquals(Arrays.asList("10026:30", "10026:无效的应用安装，无法获取积分:1"), points);

        String port = System.getProperty("offer.server.port");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Pointing the server port property at a closed listener leaves the report unanswered; the
        // finally block restores the earlier value.
        System.setProperty("offer.server.port", String.valueOf(closed.getLocalPort()));
        try {
            added("com.example.ledger");
            assertTrue(until(() -> ShadowToast.showedToast("应用安装获取积分失败，下次进入应用列表自动重试")));
        } finally {
            System.setProperty("offer.server.port", port);
        }
        assertTrue(new String(Files.readAllBytes(new File(OfferPreferenceManager.getResendFilePath()).toPath())).contains("com.example.ledger"));
    }

    @Test
    public void registrationRetriesOfflineThenGivesUpAndALaterPopupRegistersFirst() {
        OfferHost.setOnline(false);
        launch();
        // Seven 5-second idles advance the main looper 35 seconds through the offline retries; the
        // 60 seconds after that bring no new toast, showing the retries have stopped.
        for (int i = 0; i < 7; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("网络不给力，注册失败，请稍后重试"));
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(toasts, ShadowToast.shownToastCount());

        OfferHost.setOnline(true);
        WimpActivity.PopupOffer();
        // the registration stores the uid, then resumes the pending PopupOffer on its own thread
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertTrue(OfferPreferenceManager.getUid() > 0);
        opened(AppListActivity.class);
        // Exactly one registration request, so the popup did not register a second time.
        assertEquals(1, OfferServer.log.stream().filter(l -> l.startsWith("cmd 1 ")).count());
    }

    @Test
    public void aSpendBeforeTheRegistrationIsMadeOnceRegistered() {
        OfferHost.setOnline(false);
        launch();
        OfferHost.setOnline(true);
        // The spend is issued while the offline launch is still unregistered; it runs after
        // registration and fails with code 4 because the new account has no points.
        OfferConnect.getInstance(RuntimeEnvironment.getApplication()).spendPoint(5, notifier);
        assertTrue(until(() -> points.size() == 1));
        assertEquals("10014:当前积分不足，去下载应用获取更多积分吧:4", points.get(0));
    }

    /** The engine's PopupOffer once the launch has registered; waits for page 1 of the first tab. */
    private AppListActivity openWall() {
        launch();
        // PopupOffer is called only after registration has completed.
        assertTrue(until(() -> OfferPreferenceManager.isInitInstall()));
        WimpActivity.PopupOffer();
        AppListActivity wall = opened(AppListActivity.class);
        ListView list = ((PullToRefreshListView) wall.findViewById(40013)).getRefreshableView();
        assertTrue(until(() -> rows(list) == 10 && OfferServer.log.contains("cmd 5 type 0 page 1")));
        return wall;
    }

    private static AppDetailActivity openDetail(AppListActivity wall) {
        ListView list = ((PullToRefreshListView) wall.findViewById(40013)).getRefreshableView();
        // Position 1 is the first app row, because position 0 is the pull header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        return opened(AppDetailActivity.class);
    }

    private static void added(String pkg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // The always-true condition lets until return at its first check; its result is ignored.
        until(() -> true);
    }

    /** The text of the offer notification on show, or "". */
    private static String notified() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns only the first notification's text; a notification without text gives the string
        // "null".
        for (Notification n : shadowOf(nm).getAllNotifications()) return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return "";
    }

    private static int rows(ListView list) {
        return list.getCount() - 2; // less the pull header and footer
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconWidth(View row) {
        // Takes either an ImageView or a row that holds one with id 10001. A null row, or a
        // drawable that is not a bitmap, gives 0, so polling tolerates rows not yet laid out and
        // icons not yet loaded.
        ImageView icon = row instanceof ImageView ? (ImageView) row : row == null ? null : (ImageView) row.findViewById(10001);
        return icon != null && icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** A finger drags the list by dy (negative: up, at its end). */
    private static void pull(AppListActivity wall, int dy) {
        PullToRefreshListView pull = (PullToRefreshListView) wall.findViewById(40013);
        // The list is scrolled to its last or first item, so it sits at the end the drag needs;
        // the idle lets that take effect before the gesture.
        pull.getRefreshableView().setSelection(dy < 0 ? pull.getRefreshableView().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int y = pull.getHeight() / 2;
        // All events share one time t and start at x 100, mid-height. The finger first moves 50 px
        // in the drag direction, then to dy, and lifts there; for dy -600 the y values are y,
        // y-50, y-600, y-600.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, Integer.signum(dy) * 50 },
                { MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } })
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, y + e[1], 0));
    }
}
