/*
 * Downloads a picture through OfferPictureManager on its own thread with mode fixed at 0, then
 * tells the listener of success or failure.
 */
package com.bririzo.offer.download;

final class PictureDownloadThread extends Thread {

	@Override
	public final void run() {
		// The download runs even with a null listener; only the callback is skipped.
		boolean result = OfferPictureManager.downloadPicture(path, mode);
		if (listener != null) {
			if (result) {
				listener.onDownloadSuccess(path, mode);
			} else {
				listener.onDownloadFailure(path, mode);
			}
		}
	}
	
	PictureDownloadThread(String path, DownloadListener listener) {
		this.path = path;
		this.mode = 0;
		this.listener = listener;
	}
	
	private final String path;
	private final int mode;
	private final DownloadListener listener;
}
