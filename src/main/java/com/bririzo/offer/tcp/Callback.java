/*
 * Declares a no-argument completion hook with one method, onComplete.
 */
package com.bririzo.offer.tcp;

public interface Callback {

    public void onComplete();
}
