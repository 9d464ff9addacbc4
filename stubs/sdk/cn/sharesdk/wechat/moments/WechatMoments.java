// Stand-in for ShareSDK's WeChat Moments platform: a share needs the WeChat app (package com.tencent.mm)
// installed and content for its share type; it is reported to the listener, nothing is sent.
package cn.sharesdk.wechat.moments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatHelper;

import java.util.HashMap;

public class WechatMoments extends AbstractWeibo {
	public static final String NAME = "WechatMoments";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static class ShareParams extends WechatHelper.ShareParams {
	}

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public void share(AbstractWeibo.ShareParams params) {
		if (!isStarted()) {
			error(ACTION_SHARE, new IllegalStateException("ShareSDK is not initialised"));
			return;
		}
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			error(ACTION_SHARE, new WechatClientNotExistException());
			return;
		}
		WechatHelper.ShareParams sp = params instanceof WechatHelper.ShareParams ? (WechatHelper.ShareParams) params : null;
		boolean hasContent = sp != null
				&& ((sp.shareType == 1 && !TextUtils.isEmpty(sp.text))
						|| (sp.shareType == 2 && sp.imageData != null)
						|| (sp.shareType == 4 && !TextUtils.isEmpty(sp.url)));
		if (hasContent) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("shareType", sp.shareType);
			complete(ACTION_SHARE, res);
		} else {
			error(ACTION_SHARE, new IllegalArgumentException("nothing to share for this share type"));
		}
	}
}
