/*
 * Fetches the user's points off the calling thread and posts the outcome as arg1 of the prepared
 * 10011 message to OfferConnect's handler.
 */
package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class GetPointsThread extends Thread {
	
	private final Message message;
	final OfferConnect connect;
	
	GetPointsThread(OfferConnect offerConnect, Message message2) {
		super();
		connect = offerConnect;
		message = message2;
	}

	@Override
	public final void run()
	{
		// Stays -1 if parsing throws, which the handler reports as a failed request.
		int flag = -1;
		try{
			flag = RequestHelp.fetchPoints(null);
		}catch(JSONException e){
			e.printStackTrace();
		}
		message.arg1 = flag;
		connect.handler.sendMessage(message);
	}
}
