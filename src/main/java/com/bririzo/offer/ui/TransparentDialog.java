/*
 * Shows a fullscreen dialog with no title, whose window background is a nine-patch loaded from the
 * offer_res path; if loading throws, the stack trace is printed and the default background stays.
 */
package com.bririzo.offer.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.bririzo.offer.utils.NinePatchLoader;

public final class TransparentDialog extends Dialog {
	public TransparentDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			getWindow().setBackgroundDrawable(
					NinePatchLoader.loadDrawable(context,
							"offer_res/transparent_icon.9.png"));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
