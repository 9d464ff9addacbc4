// Stand-in for China Mobile MM's OnSMSPurchaseListener: init and billing results.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onBillingFinish(int code, HashMap arg1);

	void onInitFinish(int code);
}
