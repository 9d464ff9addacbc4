/*
 * Gives the dialog's buttons pressed feedback: a touch down paints the button text and its
 * parent's background in the dialog's gray, and a release or cancel restores white.
 */
package com.bririzo.offer.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class AlertButtonTouchListener implements View.OnTouchListener {

	final OfferAlertDialog dialog;

	AlertButtonTouchListener(OfferAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((Button) v).setTextColor(this.dialog.grayColor);
			((View) v.getParent()).setBackgroundColor(this.dialog.grayColor);
			break;

		case MotionEvent.ACTION_UP:
			((Button) v).setTextColor(Color.WHITE);
			((View) v.getParent()).setBackgroundColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_CANCEL:
			((Button) v).setTextColor(Color.WHITE);
			((View) v.getParent()).setBackgroundColor(Color.WHITE);
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's click listener still fires.
		return false;
	}

}
