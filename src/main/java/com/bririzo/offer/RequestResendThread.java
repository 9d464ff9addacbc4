/*
 * Sends one stored install report, whose text and number come from an IntStringPair, on its own
 * thread.
 */
package com.bririzo.offer;

import com.bririzo.offer.data.IntStringPair;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class RequestResendThread extends Thread{
	private final IntStringPair request;
	final AppListMessageHandler handler;
	
	RequestResendThread(AppListMessageHandler appListMessageHandler, IntStringPair request){
		super();
		handler = appListMessageHandler;
		this.request = request;
	}
	
	@Override
	public final void run()
	{
		try{
			// The notifier receives 10026 with the stored point value only when the resend returns
			// true. A JSONException is printed and nothing is reported.
			if(RequestHelp.resendAppInstall(request.getText(), request.getNumber()) 
					&& OfferConnect.mUpdatePointsNotifier != null){
				OfferConnect.mUpdatePointsNotifier.getUpdatePoints(10026,
						OfferPreferenceManager.getCurrentPoint());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
