// Stand-in for Umeng's MobclickAgent (the analytics service is not rebuilt): sessions and crash reports are only
// logged; online parameters are read from the shared preferences "mobclick_agent_online_setting", which a test
// may fill (none by default, so every parameter reads "").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String ONLINE_SETTING = "mobclick_agent_online_setting";
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "crash reports on for " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session paused: " + context.getClass().getName());
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_SETTING, Context.MODE_PRIVATE).getString(key, "");
	}
}
