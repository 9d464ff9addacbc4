/*
 * Gives a row's action button pressed feedback by swapping its background color as touch events
 * arrive.
 */
package com.bririzo.offer;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.bririzo.offer.utils.BitmapHelper;

final class AppItemTouchListener implements View.OnTouchListener {
	final AppListAdapter adapter;

	AppItemTouchListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The overlay is black at alpha 90 of 255.
			v.setBackgroundColor(Color.argb(90, 0, 0, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(BitmapHelper.getThemeColor());
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs after the color change.
		return false;
	}
}
