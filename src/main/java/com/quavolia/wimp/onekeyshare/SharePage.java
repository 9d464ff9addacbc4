/*
 * Builds a share dialog from the Intent's "platform", "text", "title" and "notif_icon" extras and
 * shows it on the main thread. The platform's AbstractWeibo gets ShareWeibo as its action
 * listener. The share button hands the edited text to ShareCore, and any cancel reports a share
 * cancel to ShareWeibo.
 */
package com.quavolia.wimp.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.framework.AbstractWeibo;

import java.util.HashMap;

/**
 * 分享编辑页：显示标题和可编辑的分享文字，点分享后经 ShareCore 分享到指定平台
 */
public class SharePage {

	private Context mContext;

	public SharePage(Context context) {
		mContext = context;
	}

	/** 引擎从它自己的线程调来：分享编辑页在主线程上建立和显示 */
	public void show(final Intent intent) {
		// The Intent is read only when the posted runnable runs, after show has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showPage(intent);
			}
		});
	}

	private void showPage(Intent intent) {
		final AbstractWeibo weibo = AbstractWeibo.getWeibo(mContext, intent.getStringExtra("platform"));
		// A null platform object is still allowed through: the dialog shows, and share then passes
		// null on to ShareCore.
		if (weibo != null) {
			weibo.setWeiboActionListener(ShareWeibo.getInstance(mContext));
		}
		final EditText editText = new EditText(mContext);
		// The text is editable, so the shared text is whatever the field holds at the moment the
		// share button is clicked.
		editText.setText(intent.getStringExtra("text"));
		new AlertDialog.Builder(mContext)
				.setIcon(intent.getIntExtra("notif_icon", 0))
				.setTitle(intent.getStringExtra("title"))
				.setView(editText)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(weibo, editText.getText().toString());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel, unlike dismiss, fires the OnCancelListener below, so the Cancel
						// button and the back key both report the share as cancelled.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (weibo != null) {
							ShareWeibo.getInstance(mContext).onCancel(weibo, AbstractWeibo.ACTION_SHARE);
						}
					}
				})
				.show();
	}

	private void share(AbstractWeibo weibo, String text) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("text", text);
		new ShareCore().share(weibo, data);
	}
}
