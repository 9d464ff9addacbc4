/*
 * Receives one integer error code; ServiceHandler calls it for message what 1.
 */
package com.bririzo.offer.utils;

public interface ResultCallback {
	public void onResult(int errorCode);
}
