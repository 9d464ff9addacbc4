package com.bririzo.offer.utils;

import android.graphics.Bitmap;

import com.bririzo.offer.download.DownloadListener;

import java.lang.ref.SoftReference;

/**
 * A {@link DownloadListener} that caches the downloaded avatar in memory and
 * then forwards the result to the wrapped listener.
 */
final class AvatarDownloadListener implements DownloadListener {
	private final DownloadListener listener;
	private final int cacheKey;
	private final String filePath;

	AvatarDownloadListener(String filePath, int cacheKey, DownloadListener listener) {
		this.filePath = filePath;
		this.cacheKey = cacheKey;
		this.listener = listener;
	}

	@Override
	public final void onDownloadSuccess(String destinationPath, int downloadSize) {
		// The queue was keyed by the avatar URL, so this removal matches only if the downloader
		// reports that same URL here.
		AvatarLoader.pendingDownloads.remove(destinationPath);
		Bitmap bitmap = AvatarLoader.loadAvatarFromFile(filePath);
		if (bitmap != null) {
			Integer cacheKey = this.cacheKey;
			// Guards against caching under a non-positive id, which the loader also refuses.
			if (cacheKey != null && cacheKey.intValue() > 0) {
				AvatarLoader.memoryCache.put(cacheKey, new SoftReference(bitmap));
			}
		} else {
			Logger.debug(AvatarLoader.TAG, "Unexpected: failed get avatar from downloaded file.");
		}
		if (listener != null) {
			listener.onDownloadSuccess(destinationPath, downloadSize);
		}
	}

	@Override
	public final void onDownloadFailure(String destinationPath, int downloadSize) {
		// Clears the pending entry so a later call can retry the download.
		AvatarLoader.pendingDownloads.remove(destinationPath);
		if (listener != null) {
			listener.onDownloadFailure(destinationPath, downloadSize);
		}
	}
}
