/*
 * Turns file download results for the detail screen into messages on the activity's handler. Type
 * 0 results count only when the file name equals the app icon, and type 1 results only when it
 * matches a screenshot id; any other name is ignored. Success sends a bare code, and failure also
 * puts the file name in obj.
 */
package com.bririzo.offer;

import android.os.Message;

import com.bririzo.offer.download.DownloadListener;

final class AppDetailDownloadListener implements
		DownloadListener {
	final AppDetailActivity activity;
	 AppDetailDownloadListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadSuccess(String fileName, int type) {
		if (type == 0) {
			if (fileName.equals(this.activity.appInfo.appIcon)) {
				this.activity.handler.sendEmptyMessage(10001);
			}
		} else if(type == 1 ) {
			// imageIds is re-read from appInfo on every callback, and a name listed twice in the
			// array sends one message per match.
			this.activity.imageIds = this.activity.appInfo.imageIds;
			for (int i = 0; i < this.activity.imageIds.length; i++) {
				if (fileName.equals(this.activity.imageIds[i])) {
					this.activity.handler.sendEmptyMessage(10002);
				}
			}
		}
	}

	@Override
	public final void onDownloadFailure(String fileName, int type) {
		if(type == 1) {
			this.activity.imageIds = this.activity.appInfo.imageIds;
			for (int i = 0; i < this.activity.imageIds.length; i++) {
				if (fileName.equals(this.activity.imageIds[i])) {
					Message msg = new Message();
					msg.what = 10015;
					msg.obj = fileName;
					this.activity.handler.sendMessage(msg);
				}
			}
		} else if (type == 0) {
			if (fileName.equals(this.activity.appInfo.appIcon)) {
				Message msg = new Message();
				msg.what = 10016;
				msg.obj = fileName;
				this.activity.handler.sendMessage(msg);
			}
		}
	}
}
