package com.bririzo.offer;

/**
 * Applies a downloaded bitmap to the view the task captured.
 */
final class IconApplyRunnable implements Runnable {
	final IconLoadTask task;

	IconApplyRunnable(IconLoadTask paramIconLoadTask) {
		this.task = paramIconLoadTask;
	}

	public final void run() {
		// Exceptions are printed and swallowed, so a failed update leaves the old image.
		try {
			this.task.imageView.setImageBitmap(this.task.bitmap);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
