/*
 * Shares through a ShareSDK platform by reflectively building that platform's nested ShareParams
 * class and filling its public fields from a map keyed by field name.
 */
package com.quavolia.wimp.onekeyshare;

import cn.sharesdk.framework.AbstractWeibo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ShareCore {
	/** 执行图文分享 */
	public boolean share(AbstractWeibo weibo, HashMap<String, Object> data) {
		if (weibo == null || data == null) {
			return false;
		}

		AbstractWeibo.ShareParams sp = null;
		try {
			sp = getShareParams(weibo, data);
		} catch (Throwable t) {
			sp = null;
		}

		if (sp != null) {
			weibo.share(sp);
		}

		// True only if parameters were built and share was called; it says nothing of whether the
		// share itself succeeded.
		return sp != null;
	}

	/** 反射创建平台的分享参数，并把数据按键名赋给同名的公有字段 */
	private AbstractWeibo.ShareParams getShareParams(AbstractWeibo weibo,
			HashMap<String, Object> data) throws Throwable {
		// Builds, for example, WechatMoments$ShareParams; newInstance needs a public no-argument
		// constructor.
		String className = weibo.getClass().getName() + "$ShareParams";
		Class<?> cls = Class.forName(className);
		if (cls == null) {
			return null;
		}

		Object shareParams = cls.newInstance();
		if (shareParams == null) {
			return null;
		}
		for (Map.Entry<String, Object> ent : data.entrySet()) {
			try {
				// getField finds public fields only. Keys with no matching field, or with a value
				// of the wrong type, are skipped silently.
				Field fld = cls.getField(ent.getKey());
				if (fld != null) {
					fld.setAccessible(true);
					fld.set(shareParams, ent.getValue());
				}
			} catch (Throwable e) {

			}
		}
		return (AbstractWeibo.ShareParams) shareParams;
	}
}
