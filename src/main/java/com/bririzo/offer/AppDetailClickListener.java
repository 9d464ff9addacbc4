/*
 * Routes clicks on the app detail screen by view id to the owning AppDetailActivity, reading and
 * changing its fields directly. It installs or downloads the current app, steps to the next list
 * entry, closes the screen, or opens the image preview.
 */
package com.bririzo.offer;

import android.content.Intent;
import android.view.View;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.download.DownloadService;
import com.bririzo.offer.utils.AppUtils;

final class AppDetailClickListener implements View.OnClickListener{
	
	final AppDetailActivity activity;
	AppDetailClickListener(AppDetailActivity appDetailActivity) {
		activity = appDetailActivity;
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()){
		// When the install button's tag is 10025, the APK file named from the app URL is
		// installed. Otherwise DownloadService starts with the app's id, URL and name plus a
		// startDownload flag.
		case 30006:
			if(((Integer)activity.installButton.getTag()) != null
					&& ((Integer)activity.installButton.getTag()) == 10025){
				AppUtils.installApk(activity.context, AppConstant.getCompleteApkFilename(activity.appInfo.url));
			}else if(activity.appInfo != null){
				Intent downloadMonitor = new Intent(activity.context, DownloadService.class);
				downloadMonitor.putExtra("APPID", activity.appInfo.appId);
				downloadMonitor.putExtra("URL",  activity.appInfo.url);
				downloadMonitor.putExtra("FLAG", "startDownload");
				downloadMonitor.putExtra("APPNAME", activity.appInfo.appName);
				activity.startService(downloadMonitor);
			}
			break;
		case 30002:
			if(activity.appInfoList != null && activity.appInfoList.size() > 0){
				// Moves only when a next entry exists. With 5 items at position 3 it shows item 4;
				// at position 4 it shows a toast instead. The handler receives 10008 before 10007.
				if (activity.appInfoList.size() > activity.mCurrentPosition + 1) {
					activity.appInfo = (AppInfo) activity.appInfoList.get(activity.mCurrentPosition + 1);
					activity.mCurrentPosition += 1;
					activity.handler.sendEmptyMessage(10008);
					activity.handler.sendEmptyMessage(10007);	
				} else {
					AppUtils.showToast(activity.context, "当前数据已是最后一条，请返回加载更多");
					
				}
			}
			break;
		case 30005:
			activity.finish();
			break;
		case 30019:
		case 30020:
			// Both preview ids share this path, and nothing opens when there are no image ids.
			if(activity.imageIds != null && activity.imageIds.length > 0){
				activity.showPreviewDialog(activity.imageIds);
			}
			break;
		default:
			break;
		}
	}

}
