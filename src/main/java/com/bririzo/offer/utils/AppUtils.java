/*
 * Static helpers for device and network queries, package lookups, APK install, storage checks and
 * a styled toast, plus a check that the host manifest declares the required services and
 * activities and that the base permissions are granted. Most methods take a Context and ask
 * PackageManager or a system service on each call. The only state is two fixed permission lists,
 * filled once in the static block. checkManifestComponents answers whether DownloadService,
 * RequestService and the two offer activities are declared. getOfferCacheDir and getResendDir
 * return private directories for cached and resend data.
 */
package com.bririzo.offer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririzo.offer.AppDetailActivity;
import com.bririzo.offer.AppListActivity;
import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.download.DownloadService;
import com.bririzo.offer.storage.OfferPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Permissions that checkManifestComponents requires; if any one is not granted to the host
	 * package, the check fails.
	 */
	private static final ArrayList basePermissions = new ArrayList();
	private static final ArrayList locationPermissions = new ArrayList();

	static {
		basePermissions.add("android.permission.INTERNET");
		basePermissions.add("android.permission.WAKE_LOCK");
		basePermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
		basePermissions.add("android.permission.ACCESS_NETWORK_STATE");
		basePermissions.add("android.permission.VIBRATE");

		locationPermissions.add("android.permission.ACCESS_FINE_LOCATION");
		locationPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
		locationPermissions.add("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
		locationPermissions.add("android.permission.ACCESS_WIFI_STATE");
	}

	/**
	 * Multiplies by the display density and truncates toward zero: 8 dp at density 1.5 gives 12
	 * px, and at density 1.33 gives 10 (10.64 cut down).
	 */
	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Looks up the running package with GET_META_DATA so the result carries its manifest meta-data
	 * bundle; if the lookup throws NameNotFoundException, it logs a warning and returns null.
	 */
	public static ApplicationInfo getCurrentAppInfo(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(TAG, "Unexpected: failed to get current application info", e);
		}
		return appInfo;
	}

	public static void installApk(Context context, String filePath) {
		Intent i = new Intent();
		// NEW_TASK is needed because the context passed in need not be an Activity, and starting
		// an activity from a non-Activity context without this flag fails.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		// The file URI together with the APK MIME type lets the system package installer handle
		// the intent.
		i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public static boolean isExternalStorageMounted() {
		// True only for the fully mounted state; read-only, shared or absent storage returns
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean ensureEmptyFile(File file, String msg) {
		boolean result = true;
		if (file.exists()) {
			if (file.length() > 0) {
				return false;
			} else {
				if (!file.delete()) {
					return result;
				}
			}
		}
		try {
			if (!file.createNewFile()) {
				Logger.debug(TAG, "Create new file failed - " + msg);
				result = true;
			} else {
				result = false;
			}
		} catch (IOException e) {
			Logger.error(TAG, "Create new file error - " + msg, e);
		}
		return result;
	}

	/**
	 * Combines stored preference values, build properties and the default display size. screensize
	 * is width then height in pixels joined by an asterisk, for example "720*1280".
	 */
	public static JSONObject buildDeviceInfo(Context context) throws JSONException {
		JSONObject deviceInfo = new JSONObject();
		deviceInfo.put("imei", OfferPreferenceManager.getPhoneImei());
		deviceInfo.put("app_key", OfferPreferenceManager.getOfferAppId());
		deviceInfo.put("package", OfferPreferenceManager.getAppPackageName());
		deviceInfo.put("os_version", android.os.Build.VERSION.RELEASE);
		deviceInfo.put("model", android.os.Build.MODEL);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		deviceInfo.put("screensize", String.valueOf(metrics.widthPixels) + "*"
				+ String.valueOf(metrics.heightPixels));
		deviceInfo.put("sdk_version", AppConstant.SDK_VERSION);
		deviceInfo.put("os_type", AppConstant.OS_TYPE_ANDROID);
		return deviceInfo;
	}

	public static boolean hasEnoughStorage() {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(sdcard);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Block size and free block count are multiplied as longs, then divided down to whole
			// megabytes: 4096-byte blocks with 2,560 free give 10,485,760 bytes, which is 10 MB.
			long mb = blockSize * availableBlocks / 1024 / 1024;
			Logger.debug(TAG, "availableSpare = " + mb);
			// The test is strictly greater than 5, so exactly 5 MB free returns false, and so does
			// unmounted storage.
			if (mb > 5) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo info = null;
		try {
			// A NameNotFoundException from this lookup means the package is not installed; it is
			// swallowed, info stays null and the method returns false.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info != null ? true : false;
	}

	public static Intent getLaunchIntent(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// Returns null if the package has no launcher activity.
		return packageManager.getLaunchIntentForPackage(packageName);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		// False when there is no active network, since getActiveNetworkInfo then returns null, or
		// when the active network is not yet connected.
		return info != null && info.isConnected();
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Shows a short, centered toast with a custom view: the text sits on a theme-colored
	 * background inside a white horizontal layout. Nothing is shown when StringUtils.isEmpty
	 * reports the text empty.
	 */
	public static void showToast(Context context, String text) {
		if (!StringUtils.isEmpty(text)) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			TextView textView = new TextView(context);
			ColorDrawable colorDrawable = new ColorDrawable(BitmapHelper.getThemeColor());
			textView.setBackgroundDrawable(colorDrawable);
			// Alpha 200 of 255 leaves the theme color about 78 percent opaque; the drawable is
			// created just above, so only this toast's background changes.
			textView.getBackground().setAlpha(200);
			textView.setText(text);
			textView.setTextSize(14.0F);
			textView.setTextColor(Color.WHITE);
			// This padding and the 2-pixel inner margins are raw pixels, while the outer margins
			// below go through dipToPx and scale with density.
			int padding = 6;
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.topMargin = 2;
			textViewParams.bottomMargin = 2;
			textViewParams.leftMargin = 2;
			textViewParams.rightMargin = 2;
			textView.setLayoutParams(textViewParams);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParams.leftMargin = AppUtils.dipToPx(context, 8.0f);
			linearLayoutParams.rightMargin = AppUtils.dipToPx(context, 8.0f);
			linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.addView(textView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(linearLayout);
			toast.show();
		}
	}

	/**
	 * Checks the two services, then the two activities, then each entry of basePermissions in
	 * order, logging and returning false at the first one missing; true means every one was found.
	 */
	public static boolean checkManifestComponents(Context context) {
		if (!hasService(context, DownloadService.class.getCanonicalName())) {
			Logger.error(TAG, "AndroidManifest.xml missing required service: "
					+ DownloadService.class.getCanonicalName());
			return false;
		}
		if (!hasService(context, RequestService.class.getCanonicalName())) {
			Logger.error(TAG, "AndroidManifest.xml missing required service: "
					+ RequestService.class.getCanonicalName());
			return false;
		}
		if (!hasActivity(context, AppListActivity.class.getCanonicalName())) {
			Logger.error(TAG, "AndroidManifest.xml missing required activity: "
					+ AppListActivity.class.getCanonicalName());
			return false;
		}
		if (!hasActivity(context, AppDetailActivity.class.getCanonicalName())) {
			Logger.error(TAG, "AndroidManifest.xml missing required activity: "
					+ AppDetailActivity.class.getCanonicalName());
			return false;
		}
		for (Iterator iterator = basePermissions.iterator(); iterator.hasNext();) {
			String permission = (String) iterator.next();
			if (!isPermissionGranted(context, permission)) {
				Logger.error(TAG, "The permissoin is required - " + permission);
				return false;
			}
		}
		return true;
	}

	private static boolean hasService(Context ctx, String className) {
		PackageManager packageManager = ctx.getPackageManager();
		// The class name is resolved inside the host's own package; a NameNotFoundException means
		// the manifest does not declare it as a service.
		ComponentName componentName = new ComponentName(ctx.getPackageName(), className);
		try {
			packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static File getOfferCacheDir(Context context) {
		// getDir with mode 0, which is private, creates the directory on first use under the app's
		// data folder; getResendDir does the same for resend data.
		return context.getDir("offer_cache", 0);
	}

	private static boolean hasActivity(Context ctx, String className) {
		PackageManager packageManager = ctx.getPackageManager();
		// Same lookup as hasService, but against declared activities.
		ComponentName componentName = new ComponentName(ctx.getPackageName(), className);
		try {
			packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static File getResendDir(Context context) {
		return context.getDir("offer_resend", 0);
	}

	private static boolean isPermissionGranted(Context context, String permission) {
		Context applicationContext = context.getApplicationContext();

		// The application context's package is checked, so the answer is for the host app
		// whichever context was passed; a null application context or an empty permission throws
		// instead of returning false.
		if ((applicationContext == null) || (TextUtils.isEmpty(permission))) {
			throw new IllegalArgumentException("empty params");
		}
		return applicationContext.getPackageManager().checkPermission(permission,
				applicationContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
}
