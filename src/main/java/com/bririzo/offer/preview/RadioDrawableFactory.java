/*
 * Builds the checked and unchecked indicator drawable for the preview's radio buttons from two
 * cached image assets.
 */
package com.bririzo.offer.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.bririzo.offer.utils.BitmapHelper;

public final class RadioDrawableFactory extends View {
	private Context context;

	public RadioDrawableFactory(Context context) {
		super(context);
		this.context = context;
	}

	public final StateListDrawable createStateDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		Drawable offIcon = BitmapHelper.getCachedDrawable(this.context,
				"offer_res/indicator_off_icon.png");
		Drawable onIcon = BitmapHelper.getCachedDrawable(this.context,
				"offer_res/indicator_on_icon.png");
		// State sets are tried in order and the first match wins, so checked comes first: a
		// checked, enabled button gets the on icon and never reaches the enabled entry.
		drawable.addState(new int[] { android.R.attr.state_checked }, onIcon);
		drawable.addState(new int[] { android.R.attr.state_enabled }, offIcon);
		drawable.addState(new int[] { android.R.attr.state_empty }, offIcon);
		drawable.addState(new int[0], onIcon);
		return drawable;
	}
}
