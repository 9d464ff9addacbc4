// Stand-in for ShareSDK's Tencent Weibo platform: AbstractWeibo.getWeibo(context, "TencentWeibo") gives it,
// and ShareCore fills its ShareParams by reflection.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;

public class TencentWeibo extends AbstractWeibo {
	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends AbstractWeibo.ShareParams {
	}

	public TencentWeibo(Context context) {
		super(context);
	}
}
