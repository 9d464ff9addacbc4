/*
 * Fetches page 1 of list type 1 in the background and passes the response to OfferConnect for
 * caching under type 1's key; if the fetch throws JSONException nothing is saved.
 */
package com.bririzo.offer;

import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class PreloadTask1 extends Thread {
    PreloadTask1(OfferConnect offerConnect) {
        this.connect = offerConnect;
    }

    final OfferConnect connect;

    public final void run() {
        try {
            String json = RequestHelp.fetchAppList(1, 1);
            connect.savePreGetDataToCache(json, AppInfo.cacheFileKey(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
