/*
 * Shows a title-less web page of recommendations whose address is built from the channel read by
 * ChannelXml. Links the page navigates to are handed to an external ACTION_VIEW activity instead
 * of being loaded in place.
 */
package com.quavolia.wimp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RecommandActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webview_layout);

		mWebView = (WebView) findViewById(R.id.web_view_id);

		String channel = ChannelXml.getMMChannel();
		// The server base comes from the recommand.server system property, with a fixed fallback.
		// An empty channel still yields a request, with channel= left blank.
		String url = System.getProperty("recommand.server", "http://203.0.113.31:8180") + "/hengping.jsp?osType=0&channel="
				+ channel;
		Log.i("RecommandActivity", " strURL = " + url);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new KKWebViewClient(this));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}

	private static class KKWebViewClient extends WebViewClient {

		private Context mContext;

		public KKWebViewClient(Context context) {
			super();
			mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (mContext != null) {
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
}
