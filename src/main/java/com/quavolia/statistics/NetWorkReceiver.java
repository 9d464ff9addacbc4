/*
 * Checks on each broadcast whether the wifi or mobile network is connected, stores the answer in
 * StatAgent.mNetWorkIsRunning, and on a connection asks the StatAgent singleton to resend its
 * stored reports. StatAgent hands it to AndroidUtils for registration in enterApp and unregisters
 * it in exitApp(true).
 */
package com.quavolia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkReceiver extends BroadcastReceiver {
	
	private static final String TAG = NetWorkReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isConnectedNetWork = false;

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Either network being connected counts; a missing network info (e.g. a wifi-only device)
		// counts as not connected.
		if (wifiNetInfo != null || mobNetInfo != null) {
			if ((wifiNetInfo != null && wifiNetInfo.isConnected()) || (mobNetInfo != null && mobNetInfo.isConnected())) {
				isConnectedNetWork = true;
				AndroidUtils.showDebugLog(TAG, "NetWork is Connected :)");
				// getInstance builds the agent with this context if none exists yet;
				// checkResendData then replays each non-empty backlog.
				StatAgent.getInstance(context).checkResendData();
			} else {
				isConnectedNetWork = false;
				AndroidUtils.showDebugLog(TAG, "NetWork not Connected :(");
			}
		}
		// Written on every broadcast, and left false when neither network info is available.
		StatAgent.mNetWorkIsRunning = isConnectedNetWork;
	}
}
