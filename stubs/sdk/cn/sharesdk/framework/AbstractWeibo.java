// Stand-in for ShareSDK's AbstractWeibo (the SDK and the social platforms behind it are not rebuilt).
// It reports each share or follow to the listener from what it was given: complete when the platform
// can take it (SDK started, something to share or follow), an error when it cannot. No network is used.
package cn.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public abstract class AbstractWeibo {
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_SHARE = 9;

	private static boolean started;

	protected final Context context;
	private WeiboActionListener listener;

	public static class ShareParams {
		public String text;
	}

	protected AbstractWeibo(Context context) {
		this.context = context;
	}

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	/** the platform of that name, or null when there is none */
	public static AbstractWeibo getWeibo(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return null;
	}

	public void setWeiboActionListener(WeiboActionListener l) {
		listener = l;
	}

	public void share(ShareParams sp) {
		if (!started) {
			error(ACTION_SHARE, new IllegalStateException("ShareSDK is not initialised"));
		} else if (sp == null || TextUtils.isEmpty(sp.text)) {
			error(ACTION_SHARE, new IllegalArgumentException("nothing to share"));
		} else {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("text", sp.text);
			complete(ACTION_SHARE, res);
		}
	}

	public void followFriend(String account) {
		if (!started) {
			error(ACTION_FOLLOWING_USER, new IllegalStateException("ShareSDK is not initialised"));
		} else if (TextUtils.isEmpty(account)) {
			error(ACTION_FOLLOWING_USER, new IllegalArgumentException("no account to follow"));
		} else {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("account", account);
			complete(ACTION_FOLLOWING_USER, res);
		}
	}

	protected void complete(int action, HashMap<String, Object> res) {
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	protected void error(int action, Throwable t) {
		if (listener != null) {
			listener.onError(this, action, t);
		}
	}
}
