// Stand-in for China Mobile MM's SMSPurchase (the carrier billing service is not rebuilt): no SMS is sent; each
// order is logged and answered later on the main thread, as the SDK does after its dialog, through onBillingFinish:
// unpaid (ORDER_FAIL), or paid (ORDER_OK) only after a test's own call to setAnswerPaid(true).
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_FAIL = 1002;

	private static SMSPurchase instance;
	private static boolean answerPaid;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** For tests only: make the following orders answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener) {
		Log.i("SMSPurchase", "smsOrder " + paycode);
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		final int code = answerPaid ? ORDER_OK : ORDER_FAIL;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}
