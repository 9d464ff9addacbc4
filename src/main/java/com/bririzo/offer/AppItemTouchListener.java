package com.bririzo.offer;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.bririzo.offer.utils.BitmapHelper;

final class AppItemTouchListener implements View.OnTouchListener {
	final AppListAdapter adapter;

	AppItemTouchListener(AppListAdapter paramAppListAdapter) {
		this.adapter = paramAppListAdapter;
	}

	/**
	 * Darkens the button while it is pressed and restores the theme color on release or cancel.
	 */
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The overlay is black at alpha 90 of 255.
			paramView.setBackgroundColor(Color.argb(90, 0, 0, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			paramView.setBackgroundColor(BitmapHelper.getThemeColor());
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
