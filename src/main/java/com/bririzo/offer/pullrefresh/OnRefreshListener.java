package com.bririzo.offer.pullrefresh;

/**
 * Called when a pull is released far enough: PULL_FROM_START for a pull down at the top,
 * PULL_FROM_END for a pull up at the bottom.
 */
public interface OnRefreshListener {
	/**
	 * Called from touch handling, after the refreshing state is already shown.
	 */
	void onRefresh(PullToRefreshBase.Mode mode);
}
