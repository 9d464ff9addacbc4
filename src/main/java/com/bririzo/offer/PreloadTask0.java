/*
 * On its own thread, fetches page 1 of list type 0 and hands the raw response to OfferConnect to
 * cache under that type's key; a JSONException skips the save.
 */
package com.bririzo.offer;

import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class PreloadTask0 extends Thread {
PreloadTask0(OfferConnect offerConnect) {
	this.connect = offerConnect;
}
	final OfferConnect connect;

	@Override
	public final void run() {
		try {
			String json = RequestHelp.fetchAppList(1, 0);
			connect.savePreGetDataToCache(json, AppInfo.cacheFileKey(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
};
