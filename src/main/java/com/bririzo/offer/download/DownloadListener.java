package com.bririzo.offer.download;

/**
 * mode tells the callback which thread ran: 0 for a path download, 1 for a hash download, with
 * path holding the hash.
 */
public interface DownloadListener {

	/**
	 * Download picture success.
	 * @param path
	 * @param mode
	 */
	void onDownloadSuccess(String path, int mode);
	
	/**
	 * Download picture failure.
	 * @param path
	 * @param mode
	 */
	void onDownloadFailure(String path, int mode);
}
