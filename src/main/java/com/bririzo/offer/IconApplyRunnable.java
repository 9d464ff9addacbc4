/*
 * Sets an IconLoadTask's downloaded bitmap on its image view, printing and swallowing any
 * exception.
 */
package com.bririzo.offer;

final class IconApplyRunnable implements Runnable {
	final IconLoadTask task;

	IconApplyRunnable(IconLoadTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			this.task.imageView.setImageBitmap(this.task.bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
