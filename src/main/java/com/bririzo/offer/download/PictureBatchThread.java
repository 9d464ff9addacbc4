/*
 * Runs a hash-based picture download on its own thread with mode fixed at 1, then tells the
 * listener of success or failure.
 */
package com.bririzo.offer.download;

final class PictureBatchThread extends Thread {

	@Override
	public final void run() {
		// The download itself is skipped when the listener is null.
		if (listener != null) {
			if (OfferPictureManager.downloadPictureByHash(path, this.mode)) {
				listener.onDownloadSuccess(path, mode);
			} else {
				listener.onDownloadFailure(path, mode);
			}
		}
	}
	
	PictureBatchThread(DownloadListener listener, String url) {
		this.listener = listener;
		this.path = url;
		this.mode = 1;
	}
	
	private final DownloadListener listener;
	private final String path;
	private final int mode;

}
