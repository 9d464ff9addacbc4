package com.bririzo.offer;

import com.bririzo.offer.tcp.Callback;
import com.bririzo.offer.utils.Logger;

/**
 * Fires the callback only when responseState is still -1, then sets it to 1; any other state is
 * reset to 0 and the callback is skipped.
 */
final class AppListTimeoutRunnable implements Runnable {
	final AppListActivity activity;
	private final Callback callback;

	AppListTimeoutRunnable(AppListActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run() {
		Logger.e(AppListActivity.TAG, "timeout - command request");
        if(activity.responseState == -1) {
        	activity.responseState = 1;
        	Logger.e(AppListActivity.TAG, "run delayed action");
        	callback.onComplete();
        } else {
        	activity.responseState = 0;
        }
	}
}
