/*
 * Before each test the game is launched and ShareWeibo's static single instance is replaced by a
 * subclass that records each completed share's text in shared. Tests then call OnSocial from a
 * separate thread, as the engine does, and read the share dialog, toasts and started intents. The
 * first OnSocial argument picks the platform: 0 and 2 open an editable page for Sina and Tencent,
 * while 1 shares to WeChat Moments directly and depends on the WeChat package being installed. The
 * score reaches the text only when episode, level and score are all given, and a follow line is
 * appended for Sina and Tencent but not for WeChat.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.quavolia.wimp.host.Start;
import com.quavolia.wimp.onekeyshare.ShareWeibo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** OnSocial as the engine calls it, the share page, WeChat Moments, the follows and the result toasts. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The controller is kept so a test can drive the activity on through pause, stop and destroy.
     */
    private ActivityController<WimpActivity> game;
    private WimpActivity activity;
    /** the texts the platforms reported as shared */
    private final List<Object> shared = new ArrayList<Object>();

    @Before
    public void launch() throws Exception {
        game = Start.launch();
        activity = game.get();
        // ShareWeibo keeps one instance for the process; the host runs many launches in one, so hand it this one,
        // noting what each completed share carried.
        Field one = ShareWeibo.class.getDeclaredField("mShareWeibo");
        one.setAccessible(true);
        // The subclass calls super after recording, so the result toasts still appear.
        one.set(null, new ShareWeibo(activity) {
            public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
                shared.add(res.get("text"));
                super.onComplete(weibo, action, res);
            }
        });
    }

    /** OnSocial as the engine makes it: from its own thread */
    private void onSocial(final int which, final int episode, final int level, final int score) throws Exception {
        // The thread is joined before idling, so everything it posted to the main looper is queued
        // and then run by idle.
        Thread engine = new Thread() {
            public void run() {
                WimpActivity.OnSocial(which, episode, level, score);
            }
        };
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Toasts are posted, so the looper is idled before reading the latest one.
     */
    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Formats a string resource of this activity with the given arguments.
     */
    private String s(int id, Object... args) {
        return activity.getString(id, args);
    }

    private AlertDialog page() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String pageText() {
        // The dialog's view is an EditText holding the text to share, so this reads what would be
        // posted.
        return ((EditText) shadowOf(page()).getView()).getText().toString();
    }

    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void sinaShareGoesThroughThePageWithTheLevelText() throws Exception {
        // Episode 1, level 4 appears as level 25 with the taidi_star name, and the score 900
        // passes through unchanged.
        onSocial(0, 1, 4, 900);
        String text = s(R.string.level_share_content, s(R.string.taidi_star), 25, 900) + s(R.string.sina_attention_content);
        assertEquals(text, pageText());

        // The positive button shares the page text as it stands, giving the share_completed toast
        // and recording that same text.
        page().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(s(R.string.share_completed), toast());
        assertEquals(text, shared.get(0));
    }

    @Test
    public void tencentShareCancelledOnThePage() throws Exception {
        // All -1 arguments give the generic share_content text.
        onSocial(2, -1, -1, -1);
        assertEquals(s(R.string.share_content) + s(R.string.tencent_attention_content), pageText());

        // The negative button cancels, so nothing is recorded as shared.
        page().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(s(R.string.share_canceled), toast());
        assertEquals(0, shared.size());
    }

    @Test
    public void wechatMomentsSharesTheTextWithoutTheFollowLine() throws Exception {
        // With the package installed the share goes straight through; episode 0, level 2 appears
        // as level 3 with the tutu_star name.
        installWechat();
        onSocial(1, 0, 2, 300);
        assertEquals(s(R.string.share_completed), toast());
        assertEquals(s(R.string.wechat_level_share_content, s(R.string.tutu_star), 3, 300), shared.get(0));
    }

    @Test
    public void wechatMomentsWithoutTheClient() throws Exception {
        // Without the WeChat package the share stops at the unavailable toast.
        onSocial(1, 0, 2, 300);
        assertEquals(s(R.string.wechat_client_inavailable), toast());
    }

    @Test
    public void followsAndTheOfficialPages() {
        ShareWeibo share = ShareWeibo.getInstance(activity);
        share.followSinaWeibo();
        assertEquals(s(R.string.fl_success), toast());

        // WeChat is not installed: the official account opens through a chooser
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName system = new ComponentName("android", "ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(system);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(system, chooser);
        share.followOfficialWechat();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps a view intent for WECHAT_ADDR with no package set, so no particular
        // app is required to open it.
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ShareWeibo.WECHAT_ADDR, view.getDataString());
        assertNull(view.getPackage());

        // After the activity is destroyed, a follow must not end in the success toast.
        game.pause().stop().destroy(); // the SDK is stopped at exit
        share.followTcentWeibo();
        assertNotEquals(s(R.string.fl_success), toast());
    }

    @Test
    public void textTakesTheLevelOnlyWhenAllArgumentsAreGiven() throws Exception {
        installWechat();
        // The first call, all -1, records the generic WeChat text; the second gives episode and
        // level but a -1 score, and still gets the generic share_content page.
        onSocial(1, -1, -1, -1);
        onSocial(0, 2, 5, -1);
        assertEquals(s(R.string.wechat_share_content), shared.get(0));
        assertEquals(s(R.string.share_content) + s(R.string.sina_attention_content), pageText());
    }

    @Test
    public void handlerMapsActionAndResultToToasts() {
        ShareWeibo share = ShareWeibo.getInstance(activity);
        AbstractWeibo sina = AbstractWeibo.getWeibo(activity, "SinaWeibo");
        // For action 6, the two already-following error texts shown here both count as fl_success,
        // any other message is toasted as it is, a throwable without a message gives fl_fail, and
        // a cancel gives cancle_fl.
        share.onError(sina, 6, new Throwable("{\"error\":\"already followed\",\"error_code\":20506,\"request\":\"/2/friendships/create.json\"}"));
        assertEquals(s(R.string.fl_success), toast());
        share.onError(sina, 6, new Throwable("user is in idollist(80103)"));
        assertEquals(s(R.string.fl_success), toast());
        share.onError(sina, 6, new Throwable("token expired"));
        assertEquals("token expired", toast());
        share.onError(sina, 6, new Throwable());
        assertEquals(s(R.string.fl_fail), toast());
        share.onCancel(sina, 6);
        assertEquals(s(R.string.cancle_fl), toast());
        // For action 9, the timeline-not-supported exception gives the client-unavailable toast
        // and other errors give share_failed.
        share.onError(sina, 9, new WechatTimelineNotSupportedException());
        assertEquals(s(R.string.wechat_client_inavailable), toast());
        share.onError(sina, 9, new Throwable("refused"));
        assertEquals(s(R.string.share_failed), toast());
        // The toast count is compared because the latest toast text would still be the earlier
        // one; a cancel on action 1 adds no toast.
        int shown = ShadowToast.shownToastCount();
        share.onCancel(sina, 1);
        toast();
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
