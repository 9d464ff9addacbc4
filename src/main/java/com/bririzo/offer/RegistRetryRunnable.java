/*
 * Posted to OfferConnect's handler so that every registration attempt, first or retried, calls
 * startRegist.
 */
package com.bririzo.offer;

final class RegistRetryRunnable implements Runnable{
	final OfferConnect connect;
	RegistRetryRunnable(OfferConnect offerConnect) {
		connect = offerConnect;
	}
	
	@Override
	public final void run() {
		connect.startRegist();
	}
}
