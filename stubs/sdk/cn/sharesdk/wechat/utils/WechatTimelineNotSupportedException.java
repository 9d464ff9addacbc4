// Stand-in for ShareSDK's WechatTimelineNotSupportedException: the installed WeChat cannot share to Moments.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
	public WechatTimelineNotSupportedException() {
		super("WeChat client does not support Moments");
	}
}
