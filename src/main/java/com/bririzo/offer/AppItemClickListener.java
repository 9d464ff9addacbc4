/*
 * Click handler for a row's action button: it holds the activity, the row's app info and its
 * position, and on click passes the last two to the activity's showAppDetail.
 */
package com.bririzo.offer;

import android.view.View;

import com.bririzo.offer.data.AppInfo;

final class AppItemClickListener implements View.OnClickListener {
	private final AppListActivity activity;
	final AppListAdapter adapter;
	private final AppInfo info;
	private final int position;

	AppItemClickListener(AppListAdapter adapter,
			AppListActivity activity, AppInfo info,
			int position) {
		this.adapter = adapter;
		this.activity = activity;
		this.info = info;
		this.position = position;
	}

	public final void onClick(View v) {
		this.activity.showAppDetail(this.info, this.position);
	}
}
