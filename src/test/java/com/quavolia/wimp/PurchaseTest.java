/*
 * Each test sets the SIM operator code, launches the game through Start.launch and calls
 * WimpActivity.Purchase for each product. It then checks what that carrier's billing path leaves
 * behind: the SMSPurchase log for CMCC, the MultiModePay log for ChinaUnicom, a started eStore
 * activity for ChinaNet, and the Alipay dialog or toast when the operator is unknown. The static
 * arrays are parallel, so index i of every array describes the product IDS[i]. launch clears the
 * shared statistics server, the engine log and the stored pay JSON after the game starts, so later
 * counts and emptiness checks see only the purchases a test makes itself.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.estore.ui.CTEStoreSDKActivity;
import com.quavolia.pay.Products;
import com.quavolia.pay.SIMCardInfo;
import com.quavolia.statistics.PreferenceManager;
import com.quavolia.wimp.host.EngineLog;
import com.quavolia.wimp.host.Start;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WimpActivity.Purchase as the engine calls it, down each carrier's billing path and back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Product ids as the engine passes them to Purchase; every array below is read at the same
     * index, so an entry added here needs one at the same position in each of them.
     */
    static final String[] IDS = {"unlock_all_blobs_new", "lives_10", "lives_50", "lives_110", "lives_inf",
            "unlock_teddy", "unlock_rusty", "unlock_cold", "unlock_black_hole", "tutor", "tutors"};
    /**
     * Pay-code suffixes appended to the fixed CMCC prefix; the four unlock_ products share one
     * code here, as they also do in UNICOM and ESTORE.
     */
    static final String[] CMCC = {"604", "601", "602", "603", "608", "607", "607", "607", "607", "606", "605"};
    static final String[] UNICOM = {"986", "983", "984", "985", "990", "989", "989", "989", "989", "988", "987"};
    /**
     * Null marks lives_inf, which starts no eStore activity on a ChinaNet SIM, so the telecom test
     * expects nothing started and one fewer unpaid answer for it.
     */
    static final String[] ESTORE = {"65", "62", "63", "64", null, "68", "68", "68", "68", "67", "66"};
    /**
     * Names Products.getOrderInfo takes; they match IDS except for lives_inf and the four unlock_
     * products.
     */
    static final String[] ALIPAY = {"unlock_all_blobs_new", "lives_10", "lives_50", "lives_110", "life_inf",
            "typeOfStar", "typeOfStar", "typeOfStar", "typeOfStar", "tutor", "tutors"};
    /**
     * ITEM is the item_id the statistics record must carry; AMOUNT is the price checked in the
     * eStore intent, at the end of the Unicom order, in the Alipay total_fee and in the statistics
     * amount (lives_50 gives 5).
     */
    static final String[] ITEM = {"1", "2", "2", "2", "4", "5", "5", "5", "5", "6", "7"};
    static final int[] AMOUNT = {2, 2, 5, 10, 30, 5, 5, 5, 5, 1, 10};
    /**
     * Exact call the engine log receives when a purchase answers not paid, with an empty first
     * argument.
     */
    static final String UNPAID = "purchaseCallback(,false)";

    /**
     * The operator is set before the launch so the activity's carrier choice sees it, and the
     * resets come after it because the launch itself already reports to the statistics server.
     */
    static WimpActivity launch(String simOperator) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        WimpActivity game = Start.launch().get();
        PreferenceManager.savePayJsonValue("");
        Start.stats.clear();
        EngineLog.clear();
        return game;
    }

    /**
     * Purchase is static; idling the main looper runs whatever it posted, so the engine answer is
     * logged before the caller asserts.
     */
    static void buy(String productID) {
        WimpActivity.Purchase(productID);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the messages are kept, in the order they were logged for that tag.
     */
    static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The -1 limit keeps trailing empty pieces, so n occurrences always give n+1 pieces: counting
     * "ab" in "ab,ab" splits into "", "," and "", giving 2. Pattern.quote makes the parentheses
     * and comma in UNPAID match literally.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Reads the most recent AlertDialog; if none was shown the call fails instead of returning an
     * empty message.
     */
    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void providerComesFromTheSimOperatorCode() {
        Context app = RuntimeEnvironment.getApplication();
        // The operator code in each pair is also the assertion message; the empty and null codes
        // both map to unknown.
        String[][] cases = {{"46000", "CMCC"}, {"46002", "CMCC"}, {"46007", "CMCC"}, {"46001", "ChinaUnicom"},
                {"46003", "ChinaNet"}, {"31026", "unknown"}, {"", "unknown"}, {null, "unknown"}};
        for (String[] c : cases) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(c[0]);
            assertEquals(c[0], c[1], new SIMCardInfo(app).getProvidersName());
        }
    }

    @Test
    public void cmccOrdersEachProductByItsPayCodeAndAnswersTheEngineUnpaid() {
        launch("46000");
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < IDS.length; i++) {
            buy(IDS[i]);
            // Each buy must log exactly one smsOrder line, in product order, for the whole list to
            // compare equal.
            expected.add("smsOrder 30000790840" + CMCC[i]);
        }
        assertEquals(expected, logged("SMSPurchase"));
        assertEquals(IDS.length, count(EngineLog.given(), UNPAID));
        // No payment succeeded, so nothing reached cmd 5 and no pay JSON was stored.
        assertTrue(Start.stats.reports(5).isEmpty() && PreferenceManager.getPayJsonValue().isEmpty());
    }

    @Test
    public void unicomSendsEachProductsPayCodeAndAmountAndAnswersTheEngineUnpaid() {
        launch("46001");
        for (int i = 0; i < IDS.length; i++) {
            buy(IDS[i]);
            // get(i) relies on each earlier buy having logged exactly one MultiModePay line.
            String order = logged("MultiModePay").get(i);
            // Only the prefix plus pay code and the trailing amount are checked; the text between
            // them is not.
            assertTrue(order, order.startsWith("sms 131213018" + UNICOM[i] + " ")
                    && order.endsWith(" " + AMOUNT[i]));
        }
        assertEquals(IDS.length, count(EngineLog.given(), UNPAID));
        assertTrue(Start.stats.reports(5).isEmpty() && PreferenceManager.getPayJsonValue().isEmpty());
    }

    @Test
    public void telecomStartsTheEStoreForEachProductAndItsResultAnswersTheEngineUnpaid() {
        WimpActivity game = launch("46003");
        ShadowActivity shadow = shadowOf(game);
        for (int i = 0; i < IDS.length; i++) {
            buy(IDS[i]);
            // Taking the next started activity removes it from the queue, so each iteration sees
            // only the activity its own buy started.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (ESTORE[i] == null) { // payLifeInf has no ChinaNet branch: it goes to Alipay
                assertNull(started);
                continue;
            }
            Intent order = started.intent;
            assertEquals("ED69BB2120" + ESTORE[i] + "15BDE0430100007F9385", order.getStringExtra("appcode"));
            assertEquals(String.valueOf(AMOUNT[i]), order.getStringExtra("price"));
            // The store is created with the order intent, and its result code and intent are
            // delivered back to the game as onActivityResult would receive them; the store's
            // answer is unpaid here.
            CTEStoreSDKActivity store = Robolectric.buildActivity(CTEStoreSDKActivity.class, order).create().get();
            shadow.receiveResult(order, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        }
        // One fewer than the product count because lives_inf started no store and so produced no
        // answer here.
        assertEquals(IDS.length - 1, count(EngineLog.given(), UNPAID));
        assertTrue(Start.stats.reports(5).isEmpty() && PreferenceManager.getPayJsonValue().isEmpty());
    }

    @Test
    public void alipayNeedsTheSecurePayServiceAndWithoutAMerchantKeyEndsInTheRemoteCallFailure() {
        // An empty operator code maps to unknown and takes the Alipay path; with the service
        // package not installed, the buy shows a dialog naming that service.
        WimpActivity game = launch("");
        buy("tutor");
        assertTrue(dialogMessage().contains("支付宝安全支付服务"));

        // Installing a package under that name lets the second buy pass the service check; it then
        // ends in the remote-call toast without calling back the engine.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.alipay.android.app";
        shadowOf(game.getPackageManager()).installPackage(service);
        // Resets toasts so the latest toast can only come from the second buy.
        ShadowToast.reset();
        buy("tutor");
        assertEquals(game.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(EngineLog.given().contains("purchaseCallback"));
        assertTrue(Start.stats.reports(5).isEmpty() && PreferenceManager.getPayJsonValue().isEmpty());
    }

    @Test
    public void alipayOrderCarriesTheAmountTheStatisticsRecordAndIsNeverSigned() throws Exception {
        for (int i = 0; i < IDS.length; i++) {
            // Uses the static Products helpers only; no activity is launched.
            String order = Products.getOrderInfo(ALIPAY[i]);
            // The amount carries two decimals, so AMOUNT 10 must appear as total_fee="10.00".
            assertTrue(order, order.contains("&total_fee=\"" + AMOUNT[i] + ".00\""));
            try {
                // sign must throw GeneralSecurityException for every product; if it returns, the
                // AssertionError is thrown, and the catch does not swallow it.
                Products.sign(Products.getSignType(), order);
                throw new AssertionError("signed without a merchant key");
            } catch (java.security.GeneralSecurityException expected) {
            }
        }
    }

    @Test
    public void alipayResultStatusIsReadAfterTheSignCheck() throws Exception {
        WimpActivity game = launch("");
        // The private handler is reached by reflection; message what 1 carries the raw result
        // string as obj, as the pay result arrives.
        Field field = WimpActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(game);
        String checkSignFailed = game.getString(R.string.check_sign_failed);
        // Each row gives the result string, the dialog text expected and the trimmed engine log
        // expected: the 6001 and 4000 statuses show the failure dialog and answer unpaid, every
        // 9000 form shown (leading space, signed result) shows check_sign_failed and tells the
        // engine nothing, and text without a status is shown as it is.
        String[][] cases = {
                {"resultStatus={6001};memo={操作已经取消。};result={}", "支付失败！", UNPAID},
                {"resultStatus={4000};memo={系统异常};result={}", "支付失败！", UNPAID},
                {"resultStatus={9000};memo={};result={}", checkSignFailed, ""},
                {" resultStatus={9000};memo={done};result={}", checkSignFailed, ""},
                {"resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}",
                        checkSignFailed, ""},
                {"no status", "no status", ""}};
        for (String[] c : cases) {
            // Cleared per row so the log comparison sees only this row's answer.
            EngineLog.clear();
            handler.obtainMessage(1, c[0]).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], c[1], dialogMessage());
            assertEquals(c[0], c[2], EngineLog.given().trim());
        }
    }

    @Test
    public void paidAnswerReachesTheEngineAndTheStatisticsWithTheProductsItemAndAmount() throws Exception {
        launch("46000");
        Start.stats.clear();
        // The paid flag is static on SMSPurchase, so the finally resets it to keep it from leaking
        // into later tests.
        SMSPurchase.setAnswerPaid(true);
        try {
            for (int i = 0; i < IDS.length; i++) {
                buy(IDS[i]);
                List<String> reports = Start.stats.reports(5);
                // Reports arrive from another thread: this polls up to 100 times at 50 ms (about 5
                // s) until there are i+1 reports, one per paid buy so far.
                for (int wait = 0; wait < 100 && reports.size() <= i; wait++) {
                    Thread.sleep(50);
                    reports = Start.stats.reports(5);
                }
                // Each report is a JSON array; its first entry is the record for this purchase.
                JSONObject record = new JSONArray(reports.get(i)).getJSONObject(0);
                assertEquals(IDS[i], ITEM[i], record.getString("item_id"));
                assertEquals(IDS[i], AMOUNT[i], record.getInt("amount"));
                // type, res_code and channel are the same fixed values for every product on this
                // path.
                assertEquals("2", record.getString("type"));
                assertEquals("1001", record.getString("res_code"));
                assertEquals("0000000000", record.getString("channel"));
            }
        } finally {
            SMSPurchase.setAnswerPaid(false);
        }
        // Each paid buy answers the engine once with true, and no unpaid answer appears.
        assertEquals(IDS.length, count(EngineLog.given(), "purchaseCallback(,true)"));
        assertFalse(EngineLog.given().contains(UNPAID));
    }
}
