/*
 * Keeps StatAgent's pending reports and session state through the static get and commit helpers of
 * OfferPreferenceHelper. Each backlog (events, payments, use time) is one JSON array string under
 * its own key, read whole and overwritten whole; an empty string means nothing is pending. The
 * session start time and the receiver flag sit beside them and default to 0 and false.
 */
package com.quavolia.statistics;

import com.bririzo.offer.storage.OfferPreferenceHelper;

/**
 * store the useful event what you want to send in the next
 */
public class PreferenceManager extends OfferPreferenceHelper {

	private static final String KEY_EVENT_JSON_VALUE = "event";

	/**
	 * Session start in milliseconds; 0 means no session is open, and reportExit resets it to 0
	 * once a reply is parsed.
	 */
	private static final String ENTER_APP_TIME = "enter_app_time";

	private static final String PAY_JSON_VALUE = "pay_json";

	private static final String USE_TIME_JSON_VALUE = "hours_of_use_json";

	private static final String IS_REGIST_CONNECT_RECEIVER = "connect_change_receiver";
	
	
	public static String getEventValue() {
		return OfferPreferenceHelper.getString(KEY_EVENT_JSON_VALUE, "");
	}

	public static void saveEventValue(String jsonArrayStr) {
		// Callers pass the whole array, or an empty string to clear it after a successful send.
		OfferPreferenceHelper.commitString(KEY_EVENT_JSON_VALUE, jsonArrayStr);
	}

	public static String getPayJsonValue() {
		return OfferPreferenceHelper.getString(PAY_JSON_VALUE, "");
	}

	public static void savePayJsonValue(String jsonArrayStr) {
		OfferPreferenceHelper.commitString(PAY_JSON_VALUE, jsonArrayStr);
	}

	public static String getUseTimeJsonValue() {
		return OfferPreferenceHelper.getString(USE_TIME_JSON_VALUE, "");
	}

	public static void saveUseTimeJsonValue(String jsonArrayStr) {
		OfferPreferenceHelper.commitString(USE_TIME_JSON_VALUE, jsonArrayStr);
	}
	
	
	public static long getEnterAppTime() {
		return OfferPreferenceHelper.getLong(ENTER_APP_TIME, 0);
	}
	
	public static void saveEnterAppTime(long enterTime) {
		OfferPreferenceHelper.commitLong(ENTER_APP_TIME, enterTime);
	}
	
	
	
	public static boolean isRegistConnectReceiver() {
		// Cleared when the agent is built, so unregistering is only tried after a registration in
		// this process.
		return OfferPreferenceHelper.getBoolean(IS_REGIST_CONNECT_RECEIVER, false);
	}
	
	public static void setIsRegistConnectReceiver(boolean value) {
		OfferPreferenceHelper.commitBoolean(IS_REGIST_CONNECT_RECEIVER, value);
	}

}
