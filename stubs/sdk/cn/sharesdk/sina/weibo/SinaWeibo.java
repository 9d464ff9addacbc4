// Stand-in for ShareSDK's Sina Weibo platform: AbstractWeibo.getWeibo(context, "SinaWeibo") gives it,
// and ShareCore fills its ShareParams by reflection.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;

public class SinaWeibo extends AbstractWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}

	public SinaWeibo(Context context) {
		super(context);
	}
}
