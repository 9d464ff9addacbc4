/*
 * Passes each call to android.util.Log with the caller's tag. The debug calls, d and info write
 * only when AppConstant.IS_DEBUG_MODE is true; the warn and error families and their aliases w and
 * e always write.
 */
package com.bririzo.offer.utils;

import android.util.Log;

import com.bririzo.offer.data.AppConstant;

/**
 * Thin wrapper on android.util.Log; debug and info lines are written only in debug mode.
 */
public final class Logger {

	/**
	 * Alias of debug, so it follows the same debug-mode switch.
	 */
	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (AppConstant.IS_DEBUG_MODE)
			Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (AppConstant.IS_DEBUG_MODE)
			Log.d(tag, msg, tr);
	}

	public static void info(String tag, String msg) {
		if (AppConstant.IS_DEBUG_MODE)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
