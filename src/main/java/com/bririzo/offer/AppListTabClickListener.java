/*
 * Handles the list screen's tab row and back button. Each tab case disables and whitens the chosen
 * tab, restores the other two to the activity's background color, sets listType, then refreshes
 * the list, notifies the adapter and loads data if that list is empty. The view ids map to types
 * out of order: 40005 to 0, 40006 to 2, 40007 to 1. Every click, including back and unknown ids,
 * ends by setting the title from listType.
 */
package com.bririzo.offer;

import android.graphics.Color;
import android.view.View;

import com.bririzo.offer.data.AppInfo;

/**
 * Switches between the three list tabs by view id; the selected tab gets a white background
 * and is disabled.
 */
final class AppListTabClickListener implements View.OnClickListener {
	final AppListActivity activity;

	AppListTabClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		default:
			break;

		case 40005:
			activity.hotTab.setEnabled(false);
			activity.hotTab.setBackgroundColor(Color.WHITE);

			this.activity.newGameTab.setEnabled(true);
			this.activity.newGameTab.setBackgroundColor(activity.backgroundColor);

			this.activity.boutiqueTab.setEnabled(true);
			this.activity.boutiqueTab.setBackgroundColor(activity.backgroundColor);

			activity.listType = 0;

			// listType must be set before these calls, since they read it to pick which list to
			// show.
			activity.refreshList();
			activity.notifyListChanged();
			activity.loadListIfEmpty();

			break;

		case 40006:
			activity.hotTab.setEnabled(true);
			activity.hotTab.setBackgroundColor(activity.backgroundColor);

			this.activity.newGameTab.setEnabled(false);
			this.activity.newGameTab.setBackgroundColor(Color.WHITE);

			this.activity.boutiqueTab.setEnabled(true);
			this.activity.boutiqueTab.setBackgroundColor(activity.backgroundColor);

			activity.listType = 2;

			activity.refreshList();
			activity.notifyListChanged();
			activity.loadListIfEmpty();

			break;

		case 40007:
			activity.hotTab.setEnabled(true);
			activity.hotTab.setBackgroundColor(activity.backgroundColor);
			
			this.activity.newGameTab.setEnabled(true);
			this.activity.newGameTab.setBackgroundColor(activity.backgroundColor);

			this.activity.boutiqueTab.setEnabled(false);	
			this.activity.boutiqueTab.setBackgroundColor(Color.WHITE);

			activity.listType = 1;

			activity.refreshList();
			activity.notifyListChanged();
			activity.loadListIfEmpty();

			break;

		case 40003:
			// The title update after the switch still runs once onBackPressed returns.
			activity.onBackPressed();
			break;
		}
		activity.titleView.setText(AppInfo.typeName(activity.listType));
	}
}
