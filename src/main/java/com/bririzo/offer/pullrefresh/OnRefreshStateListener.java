package com.bririzo.offer.pullrefresh;

/**
 * Called whenever the view starts or stops showing the refreshing state.
 */
public interface OnRefreshStateListener {
	/**
	 * Also called from setRefreshing and onRefreshComplete, not only after a pull.
	 */
	void onRefreshStateChanged(boolean isRefreshing);
}
