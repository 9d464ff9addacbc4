package com.bririzo.offer.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

/**
 * Yes/no dialog; AlertButtonClickListener routes its buttons (ids 60008 yes, 60009 no) to the
 * listener.
 */
public class OfferAlertDialog extends Dialog {

	public interface AlertListener {
		void onClickYes();

		void onClickNo();
	}

	AlertListener listener;
	int grayColor = Color.rgb(214, 214, 214);

	/**
	 * Only stores the listener; the buttons reach it through AlertButtonClickListener.
	 */
	public OfferAlertDialog(Context context, AlertListener listener) {
		super(context);
		this.listener = listener;
	}
}
