/*
 * Receives RequestService's registration result. On 0 it sends the first-install report, replays
 * the deferred action if fewer than 3 offline retries occurred, and starts preloading.
 */
package com.bririzo.offer;

import android.content.Intent;

import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.RequestService;
import com.bririzo.offer.utils.ResultCallback;

final class RegistCallbackListener implements ResultCallback{
	final OfferConnect connect;
	RegistCallbackListener(OfferConnect offerConnect) {
		connect = offerConnect;
	}

	@Override
	public final void onResult(int result) {
		if(result == 0){
    		OfferConnect.serviceIntent = new Intent(OfferConnect.context, RequestService.class);
    		OfferConnect.serviceIntent.putExtra("CMD", 7);//刚注册成功，就上报第一次安装的应用
    		OfferConnect.context.startService(OfferConnect.serviceIntent);
    		Logger.info(OfferConnect.logTag, "regist success execute count is: " + connect.retryCount);
    		if(connect.retryCount < 3){
    			connect.continueExecuteBeforeRegistRequest();
    		}
			connect.preGetTypeOfAppData();
			
		}
    	// Runs for every result, so a non-zero result also cancels any queued retry instead of
    	// scheduling another.
    	connect.handler.removeCallbacks(connect.registRetryRunnable);
	}
}
