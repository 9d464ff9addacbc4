/*
 * Binds the secure pay service, then on a new thread waits up to 30 seconds for the binder, sends
 * the order in one transaction and reads back a result string. The string goes to the caller's
 * Handler under the caller's what. The ServiceConnection and the waiting thread share mService
 * through mLock. Every failure on the thread becomes a status 4000 result, and the service is
 * unbound after each attempt.
 */
package com.quavolia.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

/**
 * 调用支付宝安全支付服务：绑定服务，把订单交给它，结果字符串
 * （resultStatus={..};memo={..};result={..}）以 msg.what / msg.obj 发给调用者的 Handler
 */
public class MobileSecurePayer {

	static final String SERVICE_INTERFACE = "com.alipay.android.app.IAlixPay";
	private static final long CONNECT_TIMEOUT = 30000;

	private final Object mLock = new Object();
	private IBinder mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (mLock) {
				mService = service;
				// Wakes the pay thread blocked in mLock.wait as soon as the binder arrives.
				mLock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/** 开始支付；服务无法绑定时返回 false */
	public boolean pay(final String orderInfo, final Handler callback, final int what, final Activity activity) {
		final Context context = activity.getApplicationContext();
		Intent intent = new Intent(SERVICE_INTERFACE);
		intent.setPackage(MobileSecurePayHelper.SERVICE_PACKAGE);
		if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			return false;
		}
		new Thread() {
			public void run() {
				String result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					synchronized (mLock) {
						if (mService == null) {
							mLock.wait(CONNECT_TIMEOUT);
						}
					}
					if (mService == null) {
						throw new IllegalStateException("secure pay service not connected");
					}
					// The interface token goes first, then the order, in one
					// FIRST_CALL_TRANSACTION. readException rethrows any error the service wrote
					// into the reply, and the catch turns it into status 4000.
					data.writeInterfaceToken(SERVICE_INTERFACE);
					data.writeString(orderInfo);
					mService.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} catch (Exception e) {
					result = "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
				} finally {
					data.recycle();
					reply.recycle();
				}
				context.unbindService(mConnection);
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
