package com.bririzo.offer;

import com.bririzo.offer.download.DownloadListener;

/**
 * Tells the list activity that an icon finished downloading.
 */
final class AppIconDownloadListener implements DownloadListener {
	final AppListAdapter adapter;

	AppIconDownloadListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Failures are ignored; the row keeps whatever bitmap it already shows.
	 */
	public final void onDownloadFailure(String url, int mode) {
	}

	/**
	 * Nothing is told once the list activity is gone and its weak reference cleared.
	 */
	public final void onDownloadSuccess(String url, int mode) {
		AppListActivity activity = (AppListActivity) this.adapter.activityRef.get();
		if (activity != null)
			activity.errorHandler.sendEmptyMessage(10001);
	}
}
