// Stand-in for ShareSDK's WechatHelper: only the WeChat share parameters the game fills.
package cn.sharesdk.wechat.utils;

import android.graphics.Bitmap;

import cn.sharesdk.framework.AbstractWeibo;

public class WechatHelper {
	public static class ShareParams extends AbstractWeibo.ShareParams {
		/** 1 text, 2 image, 4 web page */
		public int shareType;
		public Bitmap imageData;
		public String url;
		public Bitmap thumbData;
	}
}
