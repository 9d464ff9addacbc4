/*
 * Routes yes and no button clicks, told apart by view id, to the dialog's listener.
 */
package com.bririzo.offer.ui;

import android.view.View;

final class AlertButtonClickListener implements View.OnClickListener {

	final OfferAlertDialog dialog;

	AlertButtonClickListener(OfferAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {
		case 60008: // yes button
			if (this.dialog.listener != null) {
				this.dialog.listener.onClickYes();
				// Dismissal happens only when a listener exists, so without one the dialog stays
				// open.
				this.dialog.dismiss();
			}
			break;
		case 60009: // no button
			if (this.dialog.listener != null) {
				this.dialog.listener.onClickNo();
				this.dialog.dismiss();
			}
			break;
		default:

			break;
		}

	}
}
