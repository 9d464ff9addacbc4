/*
 * Posted through the activity's handler, it puts the task's bitmap into its ImageView and prints
 * any exception.
 */
package com.bririzo.offer;

final class BitmapSetRunnable implements Runnable {


	public final void run() {
		try {
			imageLoadTask.imageView.setImageBitmap(imageLoadTask.bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final BitmapLoadTask imageLoadTask;

	BitmapSetRunnable(BitmapLoadTask bitmaploadtask) {
		imageLoadTask = bitmaploadtask;
	}
}
