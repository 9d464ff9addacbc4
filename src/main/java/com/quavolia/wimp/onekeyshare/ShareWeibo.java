/*
 * Wraps ShareSDK for sharing to WeChat Moments, following Sina and Tencent Weibo accounts and
 * opening the official WeChat and website pages. A single instance is kept in a static field,
 * together with a static context, and registered as the action listener on each platform it
 * drives. The platform calls back onComplete, onError or onCancel. Each posts a message to a
 * Handler, with what set to 1, 2 or 3 and arg1 set to the action. The handler maps that pair to a
 * string resource and shows it as a toast.
 */
package com.quavolia.wimp.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatHelper;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.quavolia.wimp.R;

import java.util.HashMap;

public class ShareWeibo implements WeiboActionListener {

	public static final String SDK_SINAWEIBO_UID = "1000000000";
	public static final String SDK_TENCENTWEIBO_UID = "Studio_Official";

	public static final String WECHAT_ADDR = "http://weixin.qq.com/r/OFFICIAL_ACCOUNT_CODE";
	public static final String WEBSITE_ADDR = "http://www.studio.example/";

	public static      String TEST_IMAGE;
	private static final String FILE_NAME = "/pic.jpg";
	private static Context             mContext;
	private static ShareWeibo          mShareWeibo;
	protected      Handler             mActionHandler;


	public ShareWeibo(Context context) {
		// The Handler binds to the looper of the thread that constructs this object, so toasts are
		// shown on that thread. It reads mContext when a message arrives, not when the handler is
		// built.
		mActionHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what > 0) {
					String text = "";
					if (msg.arg1 == AbstractWeibo.ACTION_FOLLOWING_USER) {
						switch (msg.what) {
						case 1: {
							text = mContext.getString(R.string.fl_success);
						}
							break;
						case 2: {
							text = mContext.getString(R.string.fl_fail);
							Throwable t = (Throwable) msg.obj;
							if (t != null && t.getMessage() != null) {
								text = t.getMessage();
								// These two error messages mean the account is already followed,
								// so they are reported as success. For example, onError for
								// ACTION_FOLLOWING_USER with the message user is in
								// idollist(80103) ends in an fl_success toast.
								if (text
												.equals("{\"error\":\"already followed\",\"error_code\":20506,\"request\":\"/2/friendships/create.json\"}")
										|| text.equals("user is in idollist(80103)")) {
									text = mContext
											.getString(R.string.fl_success);
								}
							}
						}
							break;
						case 3:
							text = mContext.getString(R.string.cancle_fl);
							break;
						}
					} else if (msg.arg1 == AbstractWeibo.ACTION_SHARE) {
						switch (msg.what) {
						case 1: {
							text = mContext.getString(R.string.share_completed);
						}
							break;
						case 2: {
							// A missing WeChat client, or one without Moments support, gets its
							// own message instead of the generic failure.
							if (msg.obj instanceof WechatClientNotExistException
									|| msg.obj instanceof WechatTimelineNotSupportedException) {
								text = mContext.getString(R.string.wechat_client_inavailable);
							} else {
								text = mContext.getString(R.string.share_failed);
							}
						}
							break;
						case 3:
							text = mContext.getString(R.string.share_canceled);
							break;
						}
					}

					// Actions other than follow and share, or unknown what codes, leave text
					// empty, so no toast is shown.
					if (!isEmpty(text)) {
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		// mContext is static, so constructing another instance replaces the context that every
		// instance uses.
		mContext = context;
	}

	public static ShareWeibo getInstance(Context context) {
		// The first call creates the instance and fixes the context; later calls return it
		// unchanged and ignore their context argument.
		if (mShareWeibo == null) {
			mShareWeibo = new ShareWeibo(context);
		}

		return mShareWeibo;
	}


	public void init() {
		AbstractWeibo.initSDK(mContext);
		new Thread() {
			@Override
			public void run() {}
		}.start();
	}



	/**
	 * 停止SDK
	 */
	public void stopSdk() {
		AbstractWeibo.stopSDK(mContext);
	}

	public void shareTextToWeMom(String shareCotent) {
		WechatHelper.ShareParams sp = new WechatMoments.ShareParams();
		// shareType picks the WeChat content kind: 1 for text here, 2 for an image and 4 for a web
		// page in the methods below.
		sp.shareType = 1;
		sp.text = shareCotent;
		shareToWeMom(sp);
	}
	
	public void sharePicToWeMom(int resId) {
		WechatHelper.ShareParams sp = new WechatMoments.ShareParams();
		sp.shareType = 2;
		sp.imageData = BitmapFactory.decodeResource(mContext.getResources(), resId);
		shareToWeMom(sp);
	}
	
	public void shareWebToWeMom(int resId) {
		WechatHelper.ShareParams sp = new WechatMoments.ShareParams();
		sp.shareType = 4;
		sp.url = WEBSITE_ADDR;
		sp.thumbData =  BitmapFactory.decodeResource(mContext.getResources(), resId);
		shareToWeMom(sp);
	}
	
	private void shareToWeMom(WechatHelper.ShareParams sp) {
		// Registers the singleton as listener, so the result reaches its handler as a toast.
		AbstractWeibo weMom = AbstractWeibo.getWeibo(mContext, "WechatMoments");
		weMom.setWeiboActionListener(mShareWeibo);
		weMom.share(sp);
	}

	public void followSinaWeibo() {
		AbstractWeibo sina = AbstractWeibo.getWeibo(mContext,
				"SinaWeibo");
		sina.setWeiboActionListener(mShareWeibo);
		// The outcome arrives as an ACTION_FOLLOWING_USER callback on the singleton.
		sina.followFriend(SDK_SINAWEIBO_UID);
	}

	public void followTcentWeibo() {
		AbstractWeibo tcent = AbstractWeibo.getWeibo(mContext,
				"TencentWeibo");
		tcent.setWeiboActionListener(mShareWeibo);
		tcent.followFriend(SDK_TENCENTWEIBO_UID);
	}

	public void followOfficialWechat() {
		// Tries the WeChat app directly; if starting it throws, the same address is offered
		// through a system chooser.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(WECHAT_ADDR));
			intent.setPackage("com.tencent.mm");
			mContext.startActivity(intent);
		} catch (Throwable t) {
			System.err.println("wechat client is not installed correctly or its version is too old.");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(WECHAT_ADDR));
			String title = mContext.getString(R.string.plz_choose_wechat);
			mContext.startActivity(Intent.createChooser(intent, title));
		}
	}

	public void followOfficialWebsite() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(WEBSITE_ADDR));
		mContext.startActivity(intent);
	}
	
	
	
	/**
	 * 分享内容到微博
	 * @param platform
	 *            要分享到的平台名称,为null时不指定平台
	 * @param shareContent
	 *            要分享的内容
	 */
	public void showShareWeibo(String platform,String shareContent) {
		// The extras passed to SharePage are the notification icon and title, the editor title and
		// the text. Platform is added only when given, and silent is false with this class as
		// callback.
		Intent intent = new Intent();
		intent.putExtra("notif_icon",R.drawable.icon);      // 通知栏图标
		intent.putExtra("notif_title",mContext.getString(R.string.wimp_activity));  // 通知栏标题
		intent.putExtra("title", "分享");  // 分享编辑界面标题的文字
		intent.putExtra("text", shareContent);
		
		if (platform != null) {
			intent.putExtra("platform", platform);
		}
		
		intent.putExtra("silent", false);
		intent.putExtra("callback", ShareWeibo.class.getName());
		new SharePage(mContext).show(intent);
	}
	

	
	/** 分享成功的回调 */
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		sendHandler(1, action, weibo, null);
	}

	/** 分享失败的回调 */
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		// The Throwable goes into the message so the handler can inspect its type and text.
		t.printStackTrace();
		sendHandler(2, action, weibo, t);
	}

	/** 取消分享的回调 */
	public void onCancel(AbstractWeibo weibo, int action) {
		sendHandler(3, action, weibo, null);
	}

	/** 发送操作结果到handler */
	protected void sendHandler(int what, int action, AbstractWeibo weibo, Throwable t) {
		// what holds the result code 1, 2 or 3 and arg1 the platform action; the platform object
		// itself is not sent.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = action;
		msg.obj = t;
		mActionHandler.sendMessage(msg);
	}


	private boolean isEmpty(String s) {
		// Whitespace-only strings count as empty too.
		return (s == null || s.length() <= 0 || s.trim().length() <= 0);
	}
	
	/**
	 * Maps episodes 0 to 3 to star-name strings; any other episode gives an empty string.
	 */
	public static String getStarNameByEpisode(int episode, Context context) {
		String starName = "";
		switch (episode) {
		case 0:
			starName = context.getString(R.string.tutu_star);
			break;
		case 1:
			starName = context.getString(R.string.taidi_star);
			break;
		case 2:
			starName = context.getString(R.string.shuangzi_star);
			break;
		case 3:
			starName = context.getString(R.string.bingxue_star);
			break;

		default:
			break;
		}
		return starName;
	}

	/**
	 * Index 0 is Sina, 1 is WeChat and 2 is Tencent; other indexes give an empty string.
	 */
	public static String getAttContent(int platformIndex, Context context) {
		String attentionContent = "";

		switch (platformIndex) {
		case 0:
			attentionContent = context.getString(R.string.sina_attention_content);
			break;
		case 1:
			attentionContent = context.getString(R.string.wechat_attention_content);
			break;
		case 2:
			attentionContent = context.getString(R.string.tencent_attention_content);
			break;
		default:
			break;
		}
		return attentionContent;
	}
}
