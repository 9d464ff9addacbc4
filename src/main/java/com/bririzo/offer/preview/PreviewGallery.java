/*
 * A Gallery that moves exactly one item per fling and can drop the horizontal part of a single
 * scroll.
 */
package com.bririzo.offer.preview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public final class PreviewGallery extends Gallery {
	private boolean skipNextScroll;

	public PreviewGallery(Context context) {
		super(context);
	}

	public final boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		// Move by a single item per fling (DPAD left / right)
		int i = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(i, null);
		return true;
	}

	public final boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		if (this.skipNextScroll) {
			this.skipNextScroll = false;
			distanceX = 0.0F;
		}
		return super
				.onScroll(e1, e2, distanceX,
						distanceY);
	}
}
