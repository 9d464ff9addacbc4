package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.tcp.Callback;

/**
 * When the timeout fires, sends 10003 with the same mode and page so the command handler updates
 * the right tab.
 */
final class AppListTimeoutCallback implements Callback {
	final AppListRequestThread task;
	private final int mode;
	private final int page;

	AppListTimeoutCallback(AppListRequestThread task, int i, int j) {
		this.task = task;
		this.mode = i;
		this.page = j;
	}

	@Override
	public final void onComplete() {
		Message msg = new Message();
        msg.what = 10003;        
        msg.arg1 = mode;
        msg.arg2 = page;
        msg.obj = "请求超时，请稍后重试!";

        task.activity.errorHandler.sendMessage(msg);
	}
}
