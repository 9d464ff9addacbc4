package com.bririzo.offer.preview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public final class PreviewGallery extends Gallery {
	private boolean skipNextScroll;

	public PreviewGallery(Context paramContext) {
		super(paramContext);
	}

	/**
	 * Turns any fling into a one-item step and consumes it, so there is no momentum scrolling.
	 */
	public final boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		// Move by a single item per fling (DPAD left / right)
		int i = paramMotionEvent2.getX() > paramMotionEvent1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// The key event is null; only the key code is passed.
		onKeyDown(i, null);
		return true;
	}

	public final boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		// When set, one scroll's horizontal distance is dropped, then the flag clears.
		if (this.skipNextScroll) {
			this.skipNextScroll = false;
			paramFloat1 = 0.0F;
		}
		return super
				.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1,
						paramFloat2);
	}
}
