/*
 * Header or footer of a pull. The constructor measures its natural height once. After that,
 * setPullHeight, refreshing and reset change only the padding, the spinner's visibility and the
 * state text. A visible spinner marks the refreshing state and stops a pull from changing the
 * text.
 */
package com.bririzo.offer.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header or footer shown while pulling: a spinner, the state text and the last-updated label.
 * Its visible height is the pull height; the rest is hidden by a negative padding.
 */
public final class LoadingLayout extends LinearLayout {
	private final boolean footer;
	private final ProgressBar progressBar;
	private final TextView stateText;
	private final TextView lastUpdatedText;
	final int contentHeight;
	int pullHeight;

	LoadingLayout(Context context, boolean footer) {
		super(context);
		this.footer = footer;
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		texts.setPadding(padding, padding, padding, padding);
		stateText = new TextView(context);
		stateText.setTextColor(Color.rgb(85, 85, 85));
		texts.addView(stateText);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setTextSize(12.0f);
		lastUpdatedText.setTextColor(Color.GRAY);
		texts.addView(lastUpdatedText);
		addView(texts);
		// Measured with no limits, so contentHeight is the full natural height that a pull must
		// reach before a release counts.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		contentHeight = getMeasuredHeight();
		reset();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedText.setText("最后更新：" + label);
	}

	void setPullHeight(int height) {
		pullHeight = height;
		if (footer) {
			// A negative padding hides all but the pulled part. With contentHeight 120 and height
			// 30 the padding is -90, so 30 pixels show; at 120 or more the whole content shows.
			setPadding(0, 0, 0, height - contentHeight);
		} else {
			setPadding(0, height - contentHeight, 0, 0);
		}
		// This runs only while not refreshing. refreshing() makes the spinner visible before its
		// own setPullHeight call, so that call keeps the refreshing text.
		if (progressBar.getVisibility() != View.VISIBLE) {
			if (height >= contentHeight) {
				stateText.setText(footer ? "松开加载更多" : "松开立即刷新");
			} else {
				stateText.setText(footer ? "上拉加载更多" : "下拉刷新");
			}
		}
	}

	void refreshing() {
		progressBar.setVisibility(View.VISIBLE);
		stateText.setText(footer ? "正在加载..." : "正在刷新...");
		setPullHeight(contentHeight);
	}

	void reset() {
		// INVISIBLE rather than GONE keeps the spinner's space, so contentHeight still matches the
		// layout.
		progressBar.setVisibility(View.INVISIBLE);
		setPullHeight(0);
	}
}
