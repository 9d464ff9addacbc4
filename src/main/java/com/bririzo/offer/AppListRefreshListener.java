/*
 * Maps the pull direction to a page request for the current list type: from the start asks for
 * page 1 with mode 2, from the end for the current page with mode 3.
 */
package com.bririzo.offer;

import com.bririzo.offer.pullrefresh.OnRefreshListener;
import com.bririzo.offer.pullrefresh.PullToRefreshBase;

final class AppListRefreshListener implements OnRefreshListener {
	final AppListActivity activity;

	AppListRefreshListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase.Mode mode) {
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			activity.requestPage(1, 2, activity.listType);
		} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			activity.requestPage(activity.getCurrentPage(), 3,
					activity.listType);
		}
	}
}
