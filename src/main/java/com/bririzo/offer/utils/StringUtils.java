package com.bririzo.offer.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers. hash and getFileKey give the same key, under which screenshots are stored and
 * read; toFileName and getFileName give the last path segment of a url, the name icons are stored
 * under.
 */
public final class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String formatTime(long time) {
		// A new format on each call, because SimpleDateFormat is not thread-safe to share. It uses
		// the device's time zone.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	public static String getFileName(String url) {
		// A url with no slash comes back whole (lastIndexOf gives -1); a trailing slash gives an
		// empty name.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String toFileName(String url) {
		return getFileName(url);
	}

	public static String toFileKey(String url) {
		return hash(url);
	}

	public static String getFileKey(String url) {
		return hash(url);
	}

	/**
	 * MD5 of the text as 32 hex digits: stable and safe as a file name.
	 */
	public static String hash(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps negative bytes at two digits: -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback key: decimal hashCode, not 32 hex digits, and it may be negative.
			return String.valueOf(str.hashCode());
		}
	}
}
