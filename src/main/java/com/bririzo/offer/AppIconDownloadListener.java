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

	public final void onDownloadSuccess(String paramString, int paramInt) {
		((AppListActivity) this.adapter.activityRef.get()).errorHandler
				.sendEmptyMessage(10001);
	}
}
