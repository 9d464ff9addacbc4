/*
 * Shows the Umeng cross-promotion view: the layout supplies a container and a list, and
 * ExchangeViewManager fills both from a new ExchangeDataService.
 */
package com.quavolia.wimp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class UmengActivity extends Activity {
	// 交叉推广页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UmengActivity", "UmengActivity begin");
		setContentView(R.layout.umeng_example_xp_container_activity);
		ViewGroup container = (ViewGroup) findViewById(R.id.ad);
		ListView listView = (ListView) findViewById(R.id.list);
		ExchangeViewManager manager = new ExchangeViewManager(this,
				new ExchangeDataService());
		// The container and list come from umeng_example_xp_container_activity, so their ids must
		// stay in that layout.
		manager.addView(container, listView);
		Log.i("UmengActivity", "UmengActivity end");
	}
}
