package com.bririzo.offer.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bririzo.offer.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地存在的应用信息
 */
public class LocalExistAppInfo {

	private static final String TAG = LocalExistAppInfo.class.getSimpleName();

	public int appUid = 0;
	public int versionCode = 0;
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public Drawable appicon = null;

	/**
	 * Names are joined with ";" placed only between entries. The result has no trailing separator.
	 */
	public static String joinPackageNames(Context ctx) {
		// 手机里面已经存在的应用包名，以英文 ";" 分隔
		StringBuffer localPkgNames = new StringBuffer();
		List<PackageInfo> packages = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int idx = 0; idx < packages.size(); idx++) {
			PackageInfo packageInfo = packages.get(idx);
			// With the ">= 0" comparison, this test holds for every package, so all packages are
			// included.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) >= 0) {
				localPkgNames.append(packageInfo.packageName);
				if (idx < (packages.size() - 1)) {
					localPkgNames.append(";");
				}
			}
		}
		return localPkgNames.toString();
	}

	/**
	 * Remove the application that already exist in local phone from the
	 * appInfoList parameter, and finally, this filtered list will return.
	 * 
	 * @param appInfoList
	 */
	public static ArrayList removeLocallyInstalled(Context context,
			ArrayList appInfoList) {

		// Application who already exist in local phone.
		StringBuffer localPkgNames = new StringBuffer();

		// Get all the packages that all already install in local phone.
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		// Here every included name is followed by ";", trailing one included. Packages with a null
		// versionName are left out.
		for (int idx = 0; idx < packages.size(); idx++) {
			PackageInfo packageInfo = packages.get(idx);

			// Skip packages without a version name.
			if (packageInfo.versionName != null) {
				localPkgNames.append(packageInfo.packageName);
				localPkgNames.append(";");
			}

		}

		String localPackageNames = localPkgNames.toString();

		Iterator ite = appInfoList.iterator();
		while (ite.hasNext()) {
			AppInfo appInfo = (AppInfo) ite.next();
			// Each joined name is followed by ";", so an entry is removed only when its whole
			// package name is among them, not when it is part of a longer name.
			if ((";" + localPackageNames).indexOf(";" + appInfo.appPackage + ";") >= 0) {
				// The list passed in is modified in place through the iterator, and that same list
				// is returned.
				ite.remove();
				Logger.debug(TAG, "in fetch list have app is exist at local: "
						+ appInfo.appPackage);
			}
		}

		return appInfoList;
	}

	@Override
	public String toString() {
		return "AppInfo [appUid=" + appUid + "versionCode=" + versionCode
				+ ", appname=" + appName + ", packagename=" + packageName
				+ ", versionName=" + versionName + "]";
	}

}
