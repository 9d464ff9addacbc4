/*
 * Collects app usage statistics and posts them to a server through RequestUtil. One instance,
 * built on the first getInstance, reads device and app details once into static fields that every
 * report copies. Session use time, custom events and payments each keep a JSON array backlog in
 * PreferenceManager: each report runs on its own thread and holds the class lock while it loads
 * the backlog, appends a new record if its arguments are valid, and sends the whole array. It then
 * clears the backlog on res_code 0 or saves the array for retry. NetWorkReceiver calls
 * checkResendData on connection, which replays each non-empty backlog with empty arguments.
 */
package com.quavolia.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bririzo.offer.storage.OfferPreferenceHelper;
import com.quavolia.net.RequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatAgent {

	private static final String TAG = "StatAgent";

	/**
	 * Message codes for ResendHandle, one for each stored backlog.
	 */
	private static final int RESEND_USE_TIME = 1;

	private static final int RESEND_PAY_ACTION = 2;

	private static final int RESEND_KEY_ACTION = 3;
	
	private static StatAgent mStatAgent = null;

	/**
	 * Context from the first getInstance call; contexts passed later are not used.
	 */
	private static Context mContext = null;

	private static RequestUtil requestUtil = null;

	private static NetWorkReceiver mNetWorkReceiver = null;
	
	/**
	 * Set by NetWorkReceiver on each broadcast: true when wifi or mobile is connected.
	 */
	public static boolean mNetWorkIsRunning = false;

	private static String mAppPackage = null;

	private static String mImei = null;

	/**
	 * A channel set through setChannel before the agent is built is kept, since getPhoneAndAppInfo
	 * fills it only when empty; a later setChannel replaces it.
	 */
	private static String mAppChannel = null;
	
	private static String mAppVersion = null;
	
	private static int mUserType;

	private StatAgent(Context context) {
		mContext = context;

		if (requestUtil == null) {
			requestUtil = new RequestUtil();
		}

		if (mNetWorkReceiver == null) {
			mNetWorkReceiver = new NetWorkReceiver();
		}

		// The helpers are initialised before the flag write and the info lookup below, which use
		// them.
		AndroidUtils.init(context);
		OfferPreferenceHelper.init(context);
		// a new process has registered no receiver yet, whatever the stored flag says
		PreferenceManager.setIsRegistConnectReceiver(false);

		getPhoneAndAppInfo();
	}

	/**
	 * Builds the agent once; later calls return it unchanged.
	 */
	public static StatAgent getInstance(Context context) {
		if (mStatAgent == null) {
			mStatAgent = new StatAgent(context);
		}

		return mStatAgent;
	}

	public void enterApp() {
		// This time becomes event_start when exitApp(true) reports the session.
		PreferenceManager.saveEnterAppTime(System.currentTimeMillis());
		registConnectReceiver();
		reportEnter();
	}

	/**
	 * true marks a real exit: the receiver is unregistered and the session since enterApp is
	 * reported; false, used by ResendHandle, leaves the receiver and sends only the stored
	 * use-time backlog.
	 */
	public void exitApp(boolean notResend) {
		if (notResend) {
			unRegistConnectReceiver();
		}
		reportExit(notResend);
	}

	protected void registConnectReceiver() {
		AndroidUtils.registConnectReceiver(mNetWorkReceiver, mContext);
		PreferenceManager.setIsRegistConnectReceiver(true);
	}

	protected void unRegistConnectReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the flag check.
		if (mNetWorkReceiver != null && PreferenceManager.isRegistConnectReceiver()) {
			mContext.unregisterReceiver(mNetWorkReceiver);
			PreferenceManager.setIsRegistConnectReceiver(false);
		}
	}

	protected void getPhoneAndAppInfo() {
		// get app's package name
		mAppPackage = mContext.getPackageName();
		// get imei
		mImei = AndroidUtils.getImei();
		// get user type
		mUserType = AndroidUtils.getUserType();
		// get app's channel
		if (AndroidUtils.isEmpty(mAppChannel)) {
			mAppChannel = AndroidUtils.getAppChannel(mContext);
		}
		// get app's version info
		PackageInfo packageInfo = AndroidUtils.getAppPackageInfo(mContext);
		// Without package info the version keeps its earlier value, null on the first build.
		if (packageInfo != null) {
			mAppVersion = packageInfo.versionName;
		}
	}

	/**
	 * Calls the agent's report methods with empty arguments so each adds no record and only sends
	 * its backlog: exitApp(false) gives a start time of 0, onPay gets payNum 0 and a null item,
	 * and onEvent gets a null id.
	 */
	class ResendHandle extends Handler {

		public ResendHandle(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESEND_USE_TIME:
				exitApp(false);
				break;
			case RESEND_PAY_ACTION:
				onPay(null, null, 0, null, System.currentTimeMillis());
				break;
			case RESEND_KEY_ACTION:
				onEvent(null, null);
				break;
			}
		}

	};

	/**
	 * check local has any report data before resend it for the last time
	 * enter app or exit app happen network changed
	 */
	protected void checkResendData() {
		// send message to run in thread
		HandlerThread handlerThread = new HandlerThread("hander_thread");
		handlerThread.start();
		// getLooper blocks until the thread started above has prepared its looper.
		ResendHandle resendHandler = new ResendHandle(handlerThread.getLooper());

		//hava user app time data
		if (!AndroidUtils.isEmpty(PreferenceManager.getUseTimeJsonValue())) {
			AndroidUtils.showDebugLog(TAG, "hava resend user use app time report data");
			Message msg = resendHandler.obtainMessage();
			msg.what = RESEND_USE_TIME;
			msg.sendToTarget();
		}

		//hava user pay data
		if (!AndroidUtils.isEmpty(PreferenceManager.getPayJsonValue())) {
			AndroidUtils.showDebugLog(TAG, "hava resend user onPay report data");
			Message msg = resendHandler.obtainMessage();
			msg.what = RESEND_PAY_ACTION;
			msg.sendToTarget();
		}

		//hava user event data
		if (!AndroidUtils.isEmpty(PreferenceManager.getEventValue())) {
			AndroidUtils.showDebugLog(TAG, "hava resend user onKey event report data");
			Message msg = resendHandler.obtainMessage();
			msg.what = RESEND_KEY_ACTION;
			msg.sendToTarget();
		}
		// the thread ends once the messages above are handled
		handlerThread.quitSafely();
	}

	/* report app start data ---starting */
	protected void reportEnter() {

		AndroidUtils.showDebugLog(TAG, "report enter starting...");

		// The enter report is not stored; it is sent once and its reply only logged. A
		// JSONException still sends the object with the fields put so far.
		new Thread() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("imei", mImei);
					json.put("channel", mAppChannel);
					json.put("package", mAppPackage);
					json.put("version", mAppVersion);
					json.put("user_type", mUserType);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AndroidUtils.showDebugLog(TAG, "reportEnter=" + json.toString());
				String result = requestUtil.send(2, json.toString());
				AndroidUtils.showDebugLog(TAG, "reportEnter=" + result);
			}
		}.start();
	}

	protected void reportExit(boolean notResend) {
		AndroidUtils.showDebugLog(TAG, "report exit starting...");

		// Example: with notResend true and a stored start of 1000 at a current time of 61000, a
		// record from 1000 to 61000 is added; with notResend false the start is 0 and only the
		// backlog is sent.
		final long eventStartTime = notResend ? PreferenceManager.getEnterAppTime() : 0;
		final long eventEndTime = System.currentTimeMillis();

		// A start later than now, as when the device clock was set back after enterApp, sends
		// nothing and leaves the backlog and start time untouched.
		if (eventStartTime > eventEndTime) {
			AndroidUtils.showDebugLog(TAG, "in reportExit method time error --- start time is: "
					+ eventStartTime + "end time is: " + eventEndTime);
			return;
		}

		new Thread() {
			public void run() {					
			// one report at a time: each reads, sends and rewrites its stored backlog
			synchronized (StatAgent.class) {
				JSONArray jarray = new JSONArray();
				String storedJson = PreferenceManager.getUseTimeJsonValue();
				if (!AndroidUtils.isEmpty(storedJson)) {
					try {
						// On a parse failure the array stays empty, so a later rewrite replaces
						// the unreadable string.
						jarray = new JSONArray(storedJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A start of 0 means no open session, so no record is added.
				if (eventStartTime > 0) {
					JSONObject json = new JSONObject();
					try {
						json.put("imei", mImei);
						json.put("package", mAppPackage);
						json.put("version", mAppVersion);
						json.put("event_start", eventStartTime);
						json.put("event_end", eventEndTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jarray.put(json);
				}


				if (jarray.length() > 0) {
					AndroidUtils.showDebugLog(TAG, "reportExit=" + jarray.toString());
					String result = requestUtil.send(4, jarray.toString(), true, false);

					try {
						JSONObject resultJson = new JSONObject(result);
						// Any other res_code saves the whole array, new record included, for the
						// next resend; a reply that does not parse or lacks res_code leaves both
						// the backlog and the start time unchanged.
						if (resultJson.getInt("res_code") == 0) {
							PreferenceManager.saveUseTimeJsonValue("");
						} else {
							PreferenceManager.saveUseTimeJsonValue(jarray.toString());
						}
						//reset the start time to 0 so this session is not added again
						if (eventStartTime > 0) {
							PreferenceManager.saveEnterAppTime(0);
						}
						AndroidUtils.showDebugLog(TAG, "reportExit=" + resultJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AndroidUtils.showDebugLog(TAG, "no need report content in reportExit method");
				}
			}
			}
		}.start();
	}

	/* report app start data ---end */

	/* report action defined data ---start */
	/**
	 * 
	 * @param eventId
	 * @param values
	 */
	public void onEvent(final String eventId, final String values) {

		AndroidUtils.showDebugLog(TAG, "report onEvent starting...");

		new Thread() {
			public void run() {
			synchronized (StatAgent.class) {
				JSONArray jarray = new JSONArray();
				String storedJson = PreferenceManager.getEventValue();
				if (!AndroidUtils.isEmpty(storedJson)) {
					try {
						jarray = new JSONArray(storedJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A null or empty eventId adds no record, so ResendHandle sends only the backlog;
				// values is stored as given.
				if (!AndroidUtils.isEmpty(eventId)) {
					JSONObject json = new JSONObject();
					try {
						json.put("imei", mImei);
						json.put("package", mAppPackage);
						json.put("version", mAppVersion);
						json.put("event_id", eventId);
						json.put("user_type", mUserType);
						json.put("values", values);
						AndroidUtils.showDebugLog(TAG, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jarray.put(json);
				}

				if (jarray.length() > 0) {
					AndroidUtils.showDebugLog(TAG, "onEvent=" + jarray.toString());
					String result = requestUtil.send(3, jarray.toString(), true, false);

					try {
						JSONObject resultJson = new JSONObject(result);
						if (resultJson.getInt("res_code") == 0) {
							PreferenceManager.saveEventValue("");
						} else {
							PreferenceManager.saveEventValue(jarray.toString());
						}
						AndroidUtils.showDebugLog(TAG, "onEvent=" + resultJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AndroidUtils.showDebugLog(TAG, "no need report content in onEvent method");
				}
			}
			}
		}.start();
	}

	/**
	 * report a pay action
	 * 
	 * @param type
	 * @param payItem
	 * @param payNum
	 * @param resCode
	 * @param orderId
	 */
	public void onPay(final String type, final String payItem, final int payNum,
			final String resCode, final long orderId) {

		AndroidUtils.showDebugLog(TAG, "report onPay starting...");

		new Thread() {
			public void run() {
			synchronized (StatAgent.class) {
				JSONArray jarray = new JSONArray();
				String storedJson = PreferenceManager.getPayJsonValue();
				if (!AndroidUtils.isEmpty(storedJson)) {
					try {
						jarray = new JSONArray(storedJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Both a positive amount and an item are needed; ResendHandle passes 0 and null,
				// so only the backlog goes out and its orderId is never stored.
				if (payNum > 0 && payItem != null) {
					JSONObject json = new JSONObject();
					try {
						json.put("order_no", orderId);
						json.put("item_id", payItem);
						json.put("amount", payNum);
						json.put("type", type);
						json.put("imei", mImei);
						json.put("package", mAppPackage);
						json.put("version", mAppVersion);
						json.put("channel", mAppChannel);
						json.put("res_code", resCode);
						AndroidUtils.showDebugLog(TAG, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jarray.put(json);
				}

				if (jarray.length() > 0) {
					AndroidUtils.showDebugLog(TAG, "onPay=" + jarray.toString());
					String result = requestUtil.send(5, jarray.toString(), true, false);

					try {
						JSONObject resultJson = new JSONObject(result);
						// Only res_code 0 clears the pay backlog; a reply that does not parse
						// leaves the stored value unchanged.
						if (resultJson.getInt("res_code") == 0) {
							PreferenceManager.savePayJsonValue("");
						} else {
							PreferenceManager.savePayJsonValue(jarray.toString());
						}
						AndroidUtils.showDebugLog(TAG, "onPay=" + resultJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AndroidUtils.showDebugLog(TAG, "no need report content in onPay method");
				}
			}
			}
		}.start();
	}

	/* report app data ---end */

	
	public static void setChannel(String channel) {
		// Static so it can run before getInstance; reportEnter and onPay send this value.
		mAppChannel = channel;
	}
}
