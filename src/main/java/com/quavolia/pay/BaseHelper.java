/*
 * Helpers for the payment flow: a progress dialog whose cancel goes to
 * WimpActivity.AlixOnCancelListener, a one-button alert, and debug logging.
 */
package com.quavolia.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.quavolia.wimp.WimpActivity;

/**
 * 支付用到的对话框和日志
 */
public class BaseHelper {

	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// The cast means context must be an Activity; otherwise showProgress throws
		// ClassCastException before the dialog shows.
		dialog.setOnCancelListener(new WimpActivity.AlixOnCancelListener((Activity) context));
		dialog.show();
		return dialog;
	}

	/**
	 * The positive button has a null listener, so a tap only dismisses the alert.
	 */
	public static void showDialog(Activity context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context)
				.setIcon(iconRes)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
