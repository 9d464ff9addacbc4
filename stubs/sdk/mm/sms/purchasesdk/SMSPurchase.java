// Stand-in for China Mobile MM's SMSPurchase (the carrier billing service is not rebuilt): no SMS is sent and
// every order answers unpaid (ORDER_FAIL) through onBillingFinish; only a test's own call to setAnswerPaid(true)
// makes it answer paid (ORDER_OK).
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_FAIL = 1002;

	private static SMSPurchase instance;
	private static boolean answerPaid;

	private String appId;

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
		this.appId = appId;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("AppId", appId);
		listener.onBillingFinish(answerPaid ? ORDER_OK : ORDER_FAIL, result);
	}
}
