/*
 * Dispatches the detail screen's message codes on the handler's thread to activity methods:
 * setting the icon, binding screenshots or app info, clearing screenshots and updating the install
 * button. Codes 10001 and 10002 come from the download listener on success, and 10015 and 10016 on
 * failure with the file name in obj. Codes not listed have no effect beyond the base call.
 */
package com.bririzo.offer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.AvatarLoader;
import com.bririzo.offer.utils.RequestService;
import com.bririzo.offer.utils.StringUtils;

final class AppDetailHandler extends Handler {
	AppDetailHandler(AppDetailActivity activity) {
		this.activity = activity;
	}

	final AppDetailActivity activity;

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10001:
			// The icon is looked up through AvatarLoader by app id and icon name once the listener
			// has reported that download complete.
			activity.iconView.setImageBitmap(AvatarLoader.getAvatar(Integer.valueOf(activity.appInfo.appId),
                    activity.appInfo.appIcon));
            break;
		case 10002:
            activity.bindScreenshots();
			break;
		case 10007:
			activity.bindAppInfo();
			break;
		case 10008:
			activity.clearScreenshots();
			break;
		case 10009:
			activity.updateInstallButton();
			break;		
		case 10012:
			AppUtils.showToast(activity.context, "网络不给力，下载失败，请稍后重试");
			activity.loadingView.setVisibility(View.GONE);
			break;
		case 10013:
			// Asks RequestService to run command 8 with action id 2, tagged with this app's id.
			Intent intent = new Intent(activity, com.bririzo.offer.utils.RequestService.class);
        	intent.putExtra("CMD", 8);
        	intent.putExtra("ACTIONID", 2);	
			intent.putExtra("APPADID", activity.appInfo.appId);
        	activity.startService(intent);
			break;
		case 10015:
			// The toast names only the file part of the path, and the loading view is hidden
			// whether or not the name was empty.
			if(!StringUtils.isEmpty((String)msg.obj)) {
				AppUtils.showToast(activity.context, "图片" +
	        			StringUtils.getFileName((String)msg.obj)
	        			+ "下载失败");
			}
			activity.loadingView.setVisibility(View.GONE);
			break;
		case 10016:
			String iconUrl = (String) msg.obj;
			// The icon is fetched directly over HTTP only when the name is non-empty, the
			// no-SD-card flag is on and external storage is not mounted.
			if (!StringUtils.isEmpty(iconUrl) && AppConstant.OPEN_NO_SDCARD_STATUS && !AppUtils.isExternalStorageMounted() ) {
				BitmapLoadTask task = new BitmapLoadTask(activity, iconUrl, activity.iconView);
	        	task.execute();
			}
			break;
		}
	}
}
