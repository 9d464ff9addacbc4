/*
 * Click listener that dismisses the dialog it was built with, doing nothing when that dialog is
 * null.
 */
package com.bririzo.offer;

import android.view.View;

import com.bririzo.offer.ui.TransparentDialog;

final class DialogDismissListener implements android.view.View.OnClickListener {


	private final TransparentDialog dialog;
    final AppDetailActivity activity;
	public final void onClick(View view) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	 DialogDismissListener(AppDetailActivity activity, TransparentDialog transparentdialog) {
		this.activity = activity;		
		this.dialog = transparentdialog;
	}
}
