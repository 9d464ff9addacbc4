/*
 * Asks the PackageManager whether the secure pay service package is installed. If it is not, shows
 * an info alert asking the user to install it and returns false.
 */
package com.quavolia.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 检查支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {

	static final String SERVICE_PACKAGE = "com.alipay.android.app";

	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			BaseHelper.showDialog(mContext, "提示", "请先安装支付宝安全支付服务，再进行支付。",
					android.R.drawable.ic_dialog_info);
			return false;
		}
	}
}
