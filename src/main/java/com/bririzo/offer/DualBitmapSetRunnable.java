package com.bririzo.offer;

import android.view.View;

import com.bririzo.offer.utils.BitmapHelper;

/**
 * Shows the bitmaps (the second only when one was loaded), each passed through rotateIfLandscape,
 * then hides the progress view.
 */
final class DualBitmapSetRunnable implements Runnable {
	final DualBitmapLoadTask imageLoadTask;

	DualBitmapSetRunnable(DualBitmapLoadTask dualbitmaploadtask) {
		imageLoadTask = dualbitmaploadtask;
	}

	@Override
	public final void run() {
		try {
			imageLoadTask.imageView1.setImageBitmap(BitmapHelper
					.rotateIfLandscape(imageLoadTask.firstShot));
			if (imageLoadTask.secondShot != null)
				imageLoadTask.imageView2.setImageBitmap(BitmapHelper
						.rotateIfLandscape(imageLoadTask.secondShot));
			// Runs only after the setImageBitmap calls succeed; an exception leaves the progress
			// view visible.
			imageLoadTask.activity.loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
