package com.bririzo.offer;

import com.bririzo.offer.download.DownloadListener;

/**
 * Tells the list activity that an icon finished downloading.
 */
final class AppIconDownloadListener implements DownloadListener {
	final AppListAdapter adapter;

	AppIconDownloadListener(AppListAdapter paramAppListAdapter) {
		this.adapter = paramAppListAdapter;
	}

	/**
	 * Failures are ignored; the row keeps whatever bitmap it already shows.
	 */
	public final void onDownloadFailure(String paramString, int paramInt) {
	}

	/**
	 * Nothing is told once the list activity is gone and its weak reference cleared.
	 */
	public final void onDownloadSuccess(String paramString, int paramInt) {
		AppListActivity activity = (AppListActivity) this.adapter.activityRef.get();
		if (activity != null)
			activity.errorHandler.sendEmptyMessage(10001);
	}
}
