/*
 * Gives buttons a pressed look. On touch-down it paints the button's text and its parent's
 * background in the owning OfferDownloadView's pressedColor, and on release or cancel it paints
 * both white again.
 */
package com.bririzo.offer.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ButtonTouchListener implements View.OnTouchListener {
	ButtonTouchListener(OfferDownloadView layout) {
		this.layout = layout;
	}
		
	final OfferDownloadView layout;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN: {
				Button btn = (Button)view;
				btn.setTextColor(layout.pressedColor);
				((View)view.getParent()).setBackgroundColor(layout.pressedColor);					
				break;
			}
			case MotionEvent.ACTION_UP : {
				((Button)view).setTextColor(Color.WHITE);
				((View)view.getParent()).setBackgroundColor(Color.WHITE);	
				break;
			}
			case MotionEvent.ACTION_CANCEL : {			
				((Button)view).setTextColor(Color.WHITE);
				((View)view.getParent()).setBackgroundColor(Color.WHITE);	
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;		
	}	
}
