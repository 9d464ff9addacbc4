// Stand-in for Umeng's newxp ExchangeViewManager (the ad service is not rebuilt): it fills the container and
// the list with a plain stand-in view instead of promoted apps.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	public void addView(ViewGroup container, ListView list) {
		TextView banner = new TextView(context);
		banner.setText("Umeng exchange stand-in");
		container.addView(banner);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "Umeng exchange stand-in: no promoted apps" }));
	}
}
