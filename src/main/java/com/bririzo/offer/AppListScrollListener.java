/*
 * Keeps a reference to the list activity and declares no methods of its own.
 */
package com.bririzo.offer;

import com.bririzo.offer.pullrefresh.OnScrollListener;

final class AppListScrollListener implements OnScrollListener {

	final AppListActivity activity;
	AppListScrollListener(AppListActivity activity) {
		this.activity = activity;
	}

}
