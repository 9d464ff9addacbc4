package com.bririzo.offer;

import android.view.View;

import com.bririzo.offer.data.AppInfo;

/**
 * Holds the item and position captured at bind time and hands the click to AppListActivity.
 */
final class AppItemClickListener implements View.OnClickListener {
	private final AppListActivity activity;
	final AppListAdapter adapter;
	private final AppInfo info;
	private final int position;

	AppItemClickListener(AppListAdapter paramAppListAdapter,
			AppListActivity paramAppListActivity, AppInfo paramAppInfo,
			int paramInt) {
		this.adapter = paramAppListAdapter;
		this.activity = paramAppListActivity;
		this.info = paramAppInfo;
		this.position = paramInt;
	}

	public final void onClick(View paramView) {
		this.activity.showAppDetail(this.info, this.position);
	}
}
