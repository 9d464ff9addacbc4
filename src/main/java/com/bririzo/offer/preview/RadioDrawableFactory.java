package com.bririzo.offer.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.bririzo.offer.utils.BitmapHelper;

public final class RadioDrawableFactory extends View {
	private Context context;

	public RadioDrawableFactory(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
	}

	/**
	 * StateListDrawable uses the first state set that matches, so checked must be added before
	 * enabled. Otherwise enabled checked buttons would show the off icon.
	 */
	public final StateListDrawable createStateDrawable() {
		StateListDrawable localStateListDrawable = new StateListDrawable();
		Drawable localDrawable1 = BitmapHelper.getCachedDrawable(this.context,
				"offer_res/indicator_off_icon.png");
		Drawable localDrawable2 = BitmapHelper.getCachedDrawable(this.context,
				"offer_res/indicator_on_icon.png");
		localStateListDrawable.addState(new int[] { android.R.attr.state_checked }, localDrawable2);
		localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localDrawable1);
		localStateListDrawable.addState(new int[] { android.R.attr.state_empty }, localDrawable1);
		// The empty set matches any state, so it is the last fallback and shows the on icon.
		localStateListDrawable.addState(new int[0], localDrawable2);
		return localStateListDrawable;
	}
}
