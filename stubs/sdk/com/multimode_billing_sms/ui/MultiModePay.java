// Stand-in for China Unicom's MultiModePay (the carrier billing service is not rebuilt): no SMS is sent and every
// order answers unpaid (2) through SMSCallBack.SmsResult; only a test's own call to setAnswerPaid(true) makes it
// answer paid (1).
package com.multimode_billing_sms.ui;

import android.content.Context;

public class MultiModePay {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;

	public interface SMSCallBack {
		void SmsResult(int result, String desc);

		void ButtonCLick(int flag);
	}

	private static MultiModePay instance;
	private static boolean answerPaid;

	private boolean enableSend;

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
		enableSend = enable;
	}

	public void sms(Context context, String company, String phone, String game, String item, String money,
			String paycode, SMSCallBack callBack) {
		if (enableSend && answerPaid) {
			callBack.SmsResult(SUCCESS, item + " " + money + " paid");
		} else {
			callBack.SmsResult(FAILED, item + " " + money + " not paid");
		}
	}

	public void DismissProgressDialog() {
	}
}
