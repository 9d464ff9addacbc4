/*
 * Runs on the Looper of the thread that built OfferConnect. It turns points results (what 10011
 * from getCurrentPoints or 10014 from spendPoint, with a status in arg1) into notifier callbacks
 * and optional toasts, while 10012 only shows a toast.
 */
package com.bririzo.offer;

import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.StringUtils;

final class PointsMessageHandler extends Handler{
	
	final OfferConnect connect;
	PointsMessageHandler(OfferConnect offerConnect) {
		connect = offerConnect;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Success callbacks pass this stored value, not anything carried in the message.
		final int currentPoint = OfferPreferenceManager.getCurrentPoint();
		if(msg.what == 10012 )
			AppUtils.showToast(OfferConnect.context, "网络不给力");
		else if (msg.what == 10011) {
			String tip = "";
			// arg1 0 is success, 1 and -1 are failures, and -2 comes from the offline path. Any
			// other code leaves tip empty, so there is no callback and no toast.
			switch (msg.arg1) {
			case 0:
				tip = "积分获取成功";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePoints(10011, currentPoint);
				}
				break;
			case 1:
				tip = "积分获取失败，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10011, tip, 1);
				}
				break;
			case -1:
				tip = "积分获取请求失败，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10011, tip, -1);
				}
				break;
			case -2:
				tip = "网络不给力，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10011, tip, -2);
				}
				break;
			}
			
			// AppConstant can switch all these toasts off; callbacks still run.
			if(!AppConstant.FORBIDE_GET_AND_COMSUME_TOAST && !StringUtils.isEmpty(tip))
				AppUtils.showToast(OfferConnect.context, tip);
		} else if (msg.what == 10014) {
			String tip = "";
			switch (msg.arg1) {
			case 0:
				// arg2 is the amount SpendPointThread was asked to spend.
				tip = "消费积分成功！当前消费" + msg.arg2 + "积分";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePoints(10014, currentPoint);
				}
				break;
			case 1:
				tip = "消费积分失败，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10014, tip, 1);
				}
				break;
			case -1:
				tip = "积分消费请求失败，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10014, tip, -1);
				}
				break;
			case -2:
				tip = "网络不给力，请稍后重试";
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10014, tip, -2);
				}
				break;
			// Code 4 calls back with its own text but sets no tip, so no toast appears for it.
			case 4:
				if(OfferConnect.mUpdatePointsNotifier != null){
					OfferConnect.mUpdatePointsNotifier.getUpdatePointsFailed(10014, "当前积分不足，去下载应用获取更多积分吧", 4);
				}
				break;
			}
			if(!AppConstant.FORBIDE_GET_AND_COMSUME_TOAST && !StringUtils.isEmpty(tip))
				AppUtils.showToast(OfferConnect.context, tip);
		}
		
	}
	
}
