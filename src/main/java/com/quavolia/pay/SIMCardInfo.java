/*
 * Reads the SIM operator code from TelephonyManager and maps a few fixed codes to one of three
 * carrier names, with "unknown" for any other code.
 */
package com.quavolia.pay;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息：由 SIM 卡的运营商代码（MCC+MNC）得出运营商
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** "CMCC" 中国移动, "ChinaUnicom" 中国联通, "ChinaNet" 中国电信, 其他为 "unknown" */
	public String getProvidersName() {
		// Each comparison puts the constant first, so a null operator also ends as "unknown"
		// instead of throwing.
		String operator = telephonyManager.getSimOperator();
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return "CMCC";
		} else if ("46001".equals(operator)) {
			return "ChinaUnicom";
		} else if ("46003".equals(operator)) {
			return "ChinaNet";
		}
		return "unknown";
	}
}
