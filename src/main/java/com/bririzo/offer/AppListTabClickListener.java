package com.bririzo.offer;

import android.view.View;

import com.bririzo.offer.data.AppInfo;

/**
 * Switches between the three list tabs by view id; the selected tab gets a white background (-1)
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
			activity.firstTabButton.setEnabled(false);
			activity.firstTabButton.setBackgroundColor(-1);

			this.activity.secondTabButton.setEnabled(true);
			this.activity.secondTabButton.setBackgroundColor(activity.tabColor);

			this.activity.thirdTabButton.setEnabled(true);
			this.activity.thirdTabButton.setBackgroundColor(activity.tabColor);

			// The second button maps to type 2 and the third to type 1, so tab order differs from
			// type numbers.
			activity.currentType = 0;

			// currentType must be set before these calls, since they read it to pick which list to
			// show.
			activity.refreshList();
			activity.onTabChanged();
			AppListActivity.access$2800(activity);

			break;

		case 40006:
			activity.firstTabButton.setEnabled(true);
			activity.firstTabButton.setBackgroundColor(activity.tabColor);

			this.activity.secondTabButton.setEnabled(false);
			this.activity.secondTabButton.setBackgroundColor(-1);

			this.activity.thirdTabButton.setEnabled(true);
			this.activity.thirdTabButton.setBackgroundColor(activity.tabColor);

			activity.currentType = 2;

			activity.refreshList();
			activity.onTabChanged();
			AppListActivity.access$2800(activity);

			break;

		case 40007:
			activity.firstTabButton.setEnabled(true);
			activity.firstTabButton.setBackgroundColor(activity.tabColor);
			
			this.activity.secondTabButton.setEnabled(true);
			this.activity.secondTabButton.setBackgroundColor(activity.tabColor);

			this.activity.thirdTabButton.setEnabled(false);	
			this.activity.thirdTabButton.setBackgroundColor(-1);

			activity.currentType = 1;

			activity.refreshList();
			activity.onTabChanged();
			AppListActivity.access$2800(activity);

			break;

		case 40003:
			activity.onBackPressed();
			break;
		}
		// Runs after every click, including back and unknown ids, with the type left as it was.
		activity.titleView.setText(AppInfo.typeName(activity.currentType));
	}
}
