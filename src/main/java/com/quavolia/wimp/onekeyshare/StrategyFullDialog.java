/*
 * Full-screen dialog that shows the strategy title, content text and link text passed to its
 * constructor, and closes when its close image is tapped.
 */
package com.quavolia.wimp.onekeyshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolia.wimp.R;

public class StrategyFullDialog extends Dialog {

	private TextView mTitleText;
	private TextView mContentText;
	private TextView mLinkText;
	private ImageView mCloseView;

	private String mSgTitle;
	private String mSgContent;
	private String mSgLinkAddress;

	public StrategyFullDialog(Context context, String strategyTitle,
			String strategyContent, String linkAddress) {
		super(context, android.R.style.Theme);
		// The context is cast to Activity, so it must be one; any other Context throws
		// ClassCastException here.
		setOwnerActivity((Activity) context);
		// Title removal and fullscreen flags are set in the constructor, so they are in place
		// before onCreate sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSgTitle = strategyTitle;
		mSgContent = strategyContent;
		mSgLinkAddress = linkAddress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.strategy_layout);


		// Each view is looked up in strategy_layout and must exist there, or the calls below
		// throw.
		mCloseView = (ImageView) findViewById(R.id.strategy_close);
		mTitleText = (TextView) findViewById(R.id.strategy_title);
		mContentText = (TextView) findViewById(R.id.strategy_content);
		mLinkText = (TextView) findViewById(R.id.strategy_video_link_text);

		mCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Null or empty values leave the layout's own text in place.
		if (!TextUtils.isEmpty(mSgTitle)) {
			mTitleText.setText(mSgTitle);
		}

		if (!TextUtils.isEmpty(mSgContent)) {
			mContentText.setText(mSgContent);
		}

		if (!TextUtils.isEmpty(mSgLinkAddress)) {
			mLinkText.setText(mSgLinkAddress);
		}
	}

}
