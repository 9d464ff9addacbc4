/*
 * Wraps a caller's download listener for one avatar. On either outcome it removes the URL from
 * AvatarLoader's pending queue so it can be requested again. On success it also decodes the saved
 * file into the memory cache before passing the result on.
 */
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
	private final String avatarUrl;

	AvatarDownloadListener(String avatarUrl, int cacheKey, DownloadListener listener) {
		this.avatarUrl = avatarUrl;
		this.cacheKey = cacheKey;
		this.listener = listener;
	}

	@Override
	public final void onDownloadSuccess(String url, int mode) {
		AvatarLoader.pendingDownloads.remove(url);
		Bitmap bitmap = AvatarLoader.loadAvatarFromFile(avatarUrl);
		if (bitmap != null) {
			Integer cacheKey = this.cacheKey;
			// Only positive keys are cached, matching AvatarLoader, which treats non-positive
			// asset ids as having no avatar.
			if (cacheKey != null && cacheKey.intValue() > 0) {
				AvatarLoader.memoryCache.put(cacheKey, new SoftReference(bitmap));
			}
		} else {
			Logger.debug(AvatarLoader.TAG, "Unexpected: failed get avatar from downloaded file.");
		}
		if (listener != null) {
			listener.onDownloadSuccess(url, mode);
		}
	}

	@Override
	public final void onDownloadFailure(String url, int mode) {
		// Removing the URL here lets a later loadAvatar call retry the download; if it stayed in
		// the queue, every later attempt would be skipped.
		AvatarLoader.pendingDownloads.remove(url);
		if (listener != null) {
			listener.onDownloadFailure(url, mode);
		}
	}
}
