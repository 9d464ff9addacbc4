/*
 * Listens for connectivity broadcasts and stores in OfferConnect.mNetWorkIsRunning whether Wi-Fi
 * or mobile data is connected. Other code reads that flag to choose between reporting at once and
 * queuing for later; InstalledReceiver is one example.
 */
package com.bririzo.offer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bririzo.offer.OfferConnect;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNet = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNet = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean netWorkIsRunning = false;
		// Either network connected counts as online; a missing info object (e.g. no mobile radio)
		// counts as not connected.
		if (null != wifiNet || null != mobileNet) {
			if ((null != wifiNet && wifiNet.isConnected()) || (null != mobileNet && mobileNet.isConnected())) {
				netWorkIsRunning = true;
				Logger.info(TAG, "netWorkInfo --- NetWork is Connected :）");
			} else {
				netWorkIsRunning = false;
				Logger.info(TAG, "netWorkInfo --- NetWork not Connected :（");
			}
		} else {
			netWorkIsRunning = false;
		}
		// Each broadcast overwrites the shared flag with the latest result. The branch where both
		// info objects are null also sets false, but logs nothing.
		OfferConnect.mNetWorkIsRunning = netWorkIsRunning;
	}
}
