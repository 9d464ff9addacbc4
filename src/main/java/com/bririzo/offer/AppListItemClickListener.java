/*
 * Opens the detail screen for a tapped row of the app list.
 */
package com.bririzo.offer;

import android.view.View;
import android.widget.AdapterView;

import com.bririzo.offer.data.AppInfo;

final class AppListItemClickListener implements AdapterView.OnItemClickListener {
	final AppListActivity activity;

	AppListItemClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position,
			long l) {
		// Position 0 is ignored and the rest shift down by one, so position 3 opens appInfos index
		// 2; the size check drops taps past the end.
		if (position != 0) {
			if (activity.appInfos.size() > position - 1) {
				AppInfo appinfo = (AppInfo) activity.appInfos.get(position - 1);
				activity.showAppDetail(appinfo, position - 1);
			}
		}
	}
}
