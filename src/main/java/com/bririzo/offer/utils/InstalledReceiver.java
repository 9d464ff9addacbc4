/*
 * When a package is installed, checks whether it is one of the offered apps and, if so, clears its
 * download notification and reports the install. Online, the report goes to RequestService as an
 * install-report command carrying the package name and app id. Offline, the user sees a toast, the
 * install is queued in InstallInfoStore's resend file, and the points notifier gets a failure.
 * Depending on a constant, the installed app may then be launched.
 */
package com.bririzo.offer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.storage.OfferPreferenceManager;

public class InstalledReceiver extends BroadcastReceiver {

	private static final String TAG = InstalledReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		int appId = 0;
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			Logger.e(TAG, "监听到用户安装了 包名为:" + packageName + " 的应用");
			if (!TextUtils.isEmpty(packageName)) {
				// The data string has the form package:<name>, so package:com.example.game becomes
				// com.example.game.
				packageName = packageName.split(":")[1];
				// get appId
				appId = AppInfo.findAppIdByPackage(
						OfferConnect.getAllTypeAppInfoList(), packageName);
				if (appId > 0) { // cancel the app's download notification
					NotificationHelper.cancelNotification(context, appId, NotificationHelper.TYPE_DOWNLOAD);

					if (OfferConnect.mNetWorkIsRunning) {
						Intent requestIntent = new Intent(context,
								RequestService.class);
						// command 4: report the app install
						requestIntent.putExtra("CMD", AppConstant.APP_INSTALL_REPORT_CMD);
						requestIntent.putExtra("INSTALLPACKAGES", packageName);
						requestIntent.putExtra("APPADID", appId);
						Logger.e(TAG,
								"App receive user install app,start report request ...");
						context.startService(requestIntent);

					} else {
						Logger.d(
								TAG,
								"Network is unreachable,save request data wait network reachable again report. ---appId: "
										+ appId);
						AppUtils.showToast(context, "网络不给力，安装应用获取积分失败");
						// The file is initialised first, and the install is queued only if the
						// resend file exists afterwards.
						InstallInfoStore.initInstallInfoFile(context);
						if (FileUtils.fileExists(OfferPreferenceManager
								.getResendFilePath())) {
							InstallInfoStore.addInstallInfo(appId, packageName);
						}
						if (OfferConnect.mUpdatePointsNotifier != null) {
							OfferConnect.mUpdatePointsNotifier
									.getUpdatePointsFailed(10026, "网络不给力，安装应用获取积分失败",
											-2);
						}
					}
					if (AppConstant.INSTALL_FIRST_OPEN_APP) {
						Logger.d(TAG, "open app");
						// Any exception from building or starting the launch intent is ignored, so
						// a failed launch leaves the report path unaffected.
						try {
							context.startActivity(AppUtils
									.getLaunchIntent(context,packageName));
						} catch (Exception e) {
						}
					}
				}
			}
		} else {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

			}
		}
	}
}
