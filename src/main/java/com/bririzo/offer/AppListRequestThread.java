/*
 * Fetches one page off the main thread and reports the outcome to the activity's data handler. The
 * timeout is armed first, then the response is parsed into AppInfo objects and page 1 is written
 * to cache. The message code is the response's count field, -1 on any exception, and stays 0 when
 * the response is empty.
 */
package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.tcp.RequestHelp;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches one page of a list type off the main thread; the result always goes to dataHandler,
 * even on failure.
 */
final class AppListRequestThread extends Thread {
	final AppListActivity activity;
	private final int page;
	private final int listType;
	private final int mode;

	AppListRequestThread(AppListActivity activity, int page, int listType, int mode) {
		this.activity = activity;
		this.page = page;
		this.listType = listType;
		this.mode = mode;
	}

	public final void run() {
		super.run();
		Message message = new Message();
		try {
			// Armed before the blocking fetch, so the timeout message can be sent while this
			// thread is still waiting.
			this.activity
					.startTimeout(new AppListTimeoutCallback(this, mode, listType));

			// The raw response is kept on the activity's field, and the parse, cache and count
			// steps below read it back from there.
			activity.responseJson = RequestHelp.fetchAppList(page,
					listType);

			if (StringUtils.isEmpty(activity.responseJson)) {
				Logger.d(AppListActivity.TAG,
						"Request Response Content is Empty !!!");
			} else {
				ArrayList apps = AppInfo
						.parseAppList(activity.responseJson);	

				// Only page 1 is cached, under the key for this list type.
				if (page == 1) {
					FileUtils.writeStringToCache(
							activity.responseJson,
							activity.context,
							AppInfo.cacheFileKey(listType));
				}

				JSONObject jsonobject = new JSONObject(
						activity.responseJson);
				// optInt gives 0 when count is absent, and the result handler treats 0 as a
				// request with nothing new.
				message.what = jsonobject.optInt("count");
				message.obj = apps;
			}
		} catch (Exception exception2) {
			exception2.printStackTrace();
			 message.what = -1;
			 message.obj = exception2;
		}

		// Set on every path, failure included, so the result handler always knows which tab and
		// mode the message belongs to.
		message.arg1 = mode;
		message.arg2 = listType;

		activity.dataHandler.sendMessage(message);
	}	
}
