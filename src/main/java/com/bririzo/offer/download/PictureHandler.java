/*
 * Runs on the handler's looper; for message 1111 it shows a toast saying the download failed when
 * storage is too low.
 */
package com.bririzo.offer.download;

import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.utils.AppUtils;

/**
 * Handler for offer picture manager.
 */
final class PictureHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Other what codes are ignored.
		switch(msg.what) {
		case 1111:
			if (AppUtils.hasEnoughStorage() == false) {
				AppUtils.showToast(OfferPictureManager.context, "存储卡剩余空间不足，下载失败！");
			}
			break;
		}
	}
}
