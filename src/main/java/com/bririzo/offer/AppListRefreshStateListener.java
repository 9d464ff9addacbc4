/*
 * Stores the pull view's refreshing flag on the activity before sending 10005, so the command
 * handler redraws the shadow from the new value.
 */
package com.bririzo.offer;

import com.bririzo.offer.pullrefresh.OnRefreshStateListener;

final class AppListRefreshStateListener implements OnRefreshStateListener {
	final AppListActivity activity;

	AppListRefreshStateListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefreshStateChanged(boolean isRefreshing) {
		activity.refreshing = isRefreshing;
		activity.errorHandler.sendEmptyMessage(10005);
	}
}
