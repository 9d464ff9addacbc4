/*
 * Handler on AppListActivity's looper that replays stored install reports, giving each one to its
 * own RequestResendThread.
 */
package com.bririzo.offer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririzo.offer.data.IntStringPair;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.InstallInfoStore;
import com.bririzo.offer.utils.Logger;

import java.util.ArrayList;

/**
 * Resends stored install reports on any message, but only while online and once the resend file
 * path is stored.
 */
final class AppListMessageHandler extends Handler {
	
	final AppListActivity activity;
	public AppListMessageHandler(AppListActivity appListActivity, Looper looper) {
		super(looper);
		activity = appListActivity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if(!OfferConnect.mNetWorkIsRunning || OfferPreferenceManager.getResendFilePath() == null)
			return;
		// The store is pointed at the saved resend path on every message, before it is asked
		// whether any records exist.
		InstallInfoStore.setFilePath(OfferPreferenceManager.getResendFilePath());
		//补发积分 
		if(FileUtils.fileExists(OfferPreferenceManager.getResendFilePath()) 
				&& InstallInfoStore.hasInstallInfos()){
			final String tag = AppListActivity.TAG;
			Logger.debug(tag, "hava need resend data, resending this request");
			final ArrayList lst = InstallInfoStore.getInstallInfos();
			// Starts one thread per stored pair, all at once and none awaited. Any success reaches
			// the app through the points notifier, not through this handler.
			for(int i = 0; i < lst.size(); i++){
				final IntStringPair item = (IntStringPair)lst.get(i);
				final RequestResendThread resendTask = new RequestResendThread(this,item);
				resendTask.start();
			}
		}
	}
	
}
