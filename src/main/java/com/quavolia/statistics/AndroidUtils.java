package com.quavolia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.utils.AppUtils;

/**
 * Device and app information and logging for the statistics agent.
 */
public class AndroidUtils {

	/**
	 * On by default, so debug logs are written unless a caller clears this.
	 */
	public static boolean showLog = true;

	/**
	 * Set only by init, so getImei needs init to have run first.
	 */
	private static Context mContext = null;

	public static void init(Context context) {
		mContext = context;
	}

	public static void showDebugLog(String tag, String msg) {
		if (showLog) {
			Log.d(tag, msg);
		}
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public static String getImei() {
		return AppUtils.getDeviceId(mContext);
	}

	/**
	 * The type sent with the enter and event reports. Nothing in the app tells one kind of user
	 * from another, so every user is type 0.
	 */
	public static int getUserType() {
		return 0;
	}

	/**
	 * The channel declared in the manifest meta-data (the one the offer SDK reads); null if none.
	 */
	public static String getAppChannel(Context context) {
		ApplicationInfo appInfo = AppUtils.getCurrentAppInfo(context);
		// An app with no meta-data block has no channel, and null is returned instead of throwing.
		if (appInfo == null || appInfo.metaData == null) {
			return null;
		}
		return appInfo.metaData.getString(OfferConnect.KEY_OFFER_CHANNEL);
	}

	public static PackageInfo getAppPackageInfo(Context context) {
		try {
			// Flags 0 ask for the basic package info only. A missing package gives null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The receiver stays registered until the caller unregisters it from the same context.
	 */
	public static void registConnectReceiver(BroadcastReceiver receiver, Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}
}
