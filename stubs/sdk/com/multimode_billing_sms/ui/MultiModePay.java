// Stand-in for China Unicom's MultiModePay (the carrier billing service is not rebuilt): no SMS is sent; each
// order is logged and answered later on the main thread, as the SDK does after its dialog, through
// SMSCallBack.SmsResult: unpaid (2), or paid (1) only after a test's own call to setAnswerPaid(true).
package com.multimode_billing_sms.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MultiModePay {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;

	public interface SMSCallBack {
		void SmsResult(int result, String desc);

		void ButtonCLick(int flag);
	}

	private static MultiModePay instance;
	private static boolean answerPaid;

	public static synchronized MultiModePay getInstance() {
		if (instance == null) {
			instance = new MultiModePay();
		}
		return instance;
	}

	/** For tests only: make the following orders answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void setEnableSend(boolean enable) {
	}

	public void sms(Context context, String company, String phone, String game, final String item,
			final String money, String paycode, final SMSCallBack callBack) {
		Log.i("MultiModePay", "sms " + paycode + " " + item + " " + money);
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callBack.SmsResult(paid ? SUCCESS : FAILED, item + " " + money + (paid ? " paid" : " not paid"));
			}
		});
	}

	public void DismissProgressDialog() {
	}
}
