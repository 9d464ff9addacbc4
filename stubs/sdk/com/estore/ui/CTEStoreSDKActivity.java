// Stand-in for China Telecom's eStore billing activity (the carrier billing service is not rebuilt): it answers
// its caller at once with the extra "resultCode" = 2 (unpaid); only a test's own call to setAnswerPaid(true)
// makes it answer 0 (paid).
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
	public static final int PAID = 0;
	public static final int NOT_PAID = 2;

	private static boolean answerPaid;

	/** For tests only: make the following orders answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("resultCode", answerPaid ? PAID : NOT_PAID);
		setResult(RESULT_OK, data);
		finish();
	}
}
