/*
 * A spinner that always reports sizePx by sizePx from onMeasure and ignores the parent's measure
 * specs, so its size stays fixed in any layout.
 */
package com.bririzo.offer.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner of a fixed size in pixels.
 */
public final class LoadingView extends ProgressBar {
	private final int sizePx;

	public LoadingView(Context context, int sizePx) {
		super(context);
		this.sizePx = sizePx;
		setIndeterminate(true);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(sizePx, sizePx);
	}
}
