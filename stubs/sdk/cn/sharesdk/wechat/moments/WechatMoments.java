// Stand-in for ShareSDK's WeChat Moments platform: a share needs the WeChat app (package com.tencent.mm)
// installed, then it is taken as any other platform's share; it is reported to the listener, nothing is sent.
package cn.sharesdk.wechat.moments;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments extends AbstractWeibo {
	public static final String NAME = "WechatMoments";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static class ShareParams extends WechatHelper.ShareParams {
	}

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public void share(AbstractWeibo.ShareParams sp) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			error(ACTION_SHARE, new WechatClientNotExistException());
			return;
		}
		super.share(sp);
	}
}
