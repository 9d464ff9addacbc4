/*
 * Requests page 1 of list type 2 on a separate thread and gives the response to OfferConnect to
 * cache under type 2's key; a JSONException is printed and skips the save.
 */
package com.bririzo.offer;

import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class PreloadTask2 extends Thread {
PreloadTask2(OfferConnect offerConnect) {
	this.connect = offerConnect;
}
final OfferConnect connect;

	@Override
	public final void run() {
		try {
			String json = RequestHelp.fetchAppList(1, 2);
			connect.savePreGetDataToCache(json, AppInfo.cacheFileKey(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}	
}
