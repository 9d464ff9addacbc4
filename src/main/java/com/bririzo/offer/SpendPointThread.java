/*
 * Spends points off the calling thread and posts the prepared 10014 message to OfferConnect's
 * handler with the status in arg1.
 */
package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.tcp.RequestHelp;

import org.json.JSONException;

final class SpendPointThread extends Thread{
	
	final OfferConnect connect;
	private final Message message;
	private final int points;
	SpendPointThread(OfferConnect offerConnect, Message message2, int points) {
		super();
		connect = offerConnect;
		message = message2;
		this.points = points;
	}
	
	@Override
	public final void run()
	{
		// arg2 is set before the request, so even a failed spend carries the amount. arg1 stays -1
		// if parsing throws.
		message.arg2 = points;
		int flag = -1;
		try{
			flag = RequestHelp.consumePoints(points);
		}catch(JSONException e){
			e.printStackTrace();
		}
		message.arg1 = flag;
		connect.handler.sendMessage(message);
	}
	
}
