// Stand-in for ShareSDK's WeiboActionListener (the SDK is not in any registry): the result callbacks of a share or follow.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface WeiboActionListener {
	void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onCancel(AbstractWeibo weibo, int action);
}
