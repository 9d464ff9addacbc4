package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.tcp.Callback;

/**
 * When the timeout fires, sends 10003 with the same mode and list type so the command handler updates
 * the right tab.
 */
final class AppListTimeoutCallback implements Callback {
	final AppListRequestThread task;
	private final int mode;
	private final int listType;

	AppListTimeoutCallback(AppListRequestThread task, int mode, int listType) {
		this.task = task;
		this.mode = mode;
		this.listType = listType;
	}

	@Override
	public final void onComplete() {
		Message msg = new Message();
        msg.what = 10003;        
        msg.arg1 = mode;
        msg.arg2 = listType;
        msg.obj = "请求超时，请稍后重试!";

        task.activity.errorHandler.sendMessage(msg);
	}
}
