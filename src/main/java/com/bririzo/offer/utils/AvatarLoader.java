/*
 * Resolves avatar bitmaps keyed by asset id. It looks first in a memory cache of soft references,
 * then in the saved file named from the URL, then falls back to a bundled default icon. loadAvatar
 * also starts at most one background download per URL, using the shared pending queue. init must
 * run first, because both collections start null.
 */
package com.bririzo.offer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bririzo.offer.download.DownloadListener;
import com.bririzo.offer.download.OfferPictureManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AvatarLoader {
	private static Context appContext;
	static ConcurrentLinkedQueue pendingDownloads;
	final static String TAG = AvatarLoader.class.getSimpleName();
	/**
	 * Maps asset id to a SoftReference of its bitmap, so the system may reclaim cached bitmaps
	 * under memory pressure; entries are added only by AvatarDownloadListener after a download.
	 */
	static ConcurrentHashMap memoryCache;

	/**
	 * Like loadAvatar, but it never starts a download.
	 */
	public static Bitmap getAvatar(Integer assetId, String avatarUrl) {
		Bitmap bitmap = null;
		if (assetId != null && assetId.intValue() > 0) {
			bitmap = getCachedOrLoad(assetId, avatarUrl);
			if (bitmap == null) {
				bitmap = loadDefaultIcon();
			}
		} else {
			bitmap = loadDefaultIcon();
		}
		return bitmap;
	}

	public static Bitmap loadAvatar(Integer assetId, String avatarUrl, DownloadListener listener) {
		Bitmap bitmap = null;
		if (assetId != null && assetId.intValue() > 0) {
			bitmap = getCachedOrLoad(assetId, avatarUrl);
			if (bitmap == null) {
				int id = assetId.intValue();
				if (!StringUtils.isEmpty(avatarUrl)) {
					// A URL already queued is not downloaded twice; the default icon is returned
					// until the listener caches the real bitmap.
					if (pendingDownloads.contains(avatarUrl)) {
						Logger.info(TAG, "Already in download queue - " + avatarUrl);
					} else {
						pendingDownloads.add(avatarUrl);
						OfferPictureManager.startDownloadThread(avatarUrl, new AvatarDownloadListener(
								avatarUrl, id, listener));
					}
				}
				bitmap = loadDefaultIcon();
			}
		} else {
			bitmap = loadDefaultIcon();
		}
		return bitmap;
	}

	public static Bitmap loadAvatarFromFile(String avatarUrl) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(avatarUrl)) {
			return bitmap;
		}
		String fileName = StringUtils.toFileName(avatarUrl);
		bitmap = BitmapHelper.decodeFileByPath(OfferPictureManager.getIconPath(fileName));

		return bitmap;
	}

	/**
	 * A repeat call keeps the existing collections unless either is null, in which case both are
	 * replaced and their contents dropped.
	 */
	public static void init(Context context) {
		appContext = context;
		OfferPictureManager.context = context;
		if (pendingDownloads == null || memoryCache == null) {
			pendingDownloads = new ConcurrentLinkedQueue();
			memoryCache = new ConcurrentHashMap();
		}
	}

	/**
	 * A cleared reference is removed before falling back to the file, and a bitmap read from file
	 * is not put into the cache here.
	 */
	private static Bitmap getCachedOrLoad(Integer assetId, String avatarUrl) {
		Bitmap bitmap;
		SoftReference<Bitmap> reference = (SoftReference) memoryCache.get(assetId);
		if (reference == null) {
			bitmap = loadAvatarFromFile(avatarUrl);
		} else {
			bitmap = reference.get();
			if (bitmap == null) {
				memoryCache.remove(assetId);
				bitmap = loadAvatarFromFile(avatarUrl);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null, after printing the stack trace, if the asset cannot be opened or processed.
	 */
	private static Bitmap loadDefaultIcon() {
		Bitmap bitmap = null;
		try {
			bitmap = NinePatchLoader.loadNinePatchBitmap(appContext,
					"offer_res/default_app_icon.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
