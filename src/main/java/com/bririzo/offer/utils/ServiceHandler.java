/*
 * Runs on the main looper of the given context and turns request results, sent as Messages, into
 * preference updates, listener calls and toasts. msg.what picks the action, arg1 carries an error
 * code, and obj may carry text or, for 10027, an Integer. Listeners are read from static fields on
 * RequestService and OfferConnect at handling time, not when the message is sent.
 */
package com.bririzo.offer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.UpdatePointsNotifier;
import com.bririzo.offer.storage.OfferPreferenceManager;

final class ServiceHandler extends Handler {
    private Context context;
    final RequestService service;

    public ServiceHandler(RequestService service, Context context)
    {
        // Binding to the main looper makes handleMessage run on the UI thread, so the toast at the
        // end is shown from there.
        super(context.getMainLooper());
        this.service = service;
        this.context = context;
    }

    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // a text carried by the message is shown as a toast after handling; 10027 carries an Integer
        String info = msg.obj instanceof String ? (String) msg.obj : null;
        int errorCode = msg.arg1;

        switch (msg.what)
        {
            case 1:
            	if (RequestService.callback != null) {
            		// Forwards arg1 unchanged; nothing happens when no callback is registered.
            		RequestService.callback.onResult(errorCode);
            	}
            	break;
            case 2:
                OfferPreferenceManager.setNeedRefreshCurrentPoint(true);
                break;

            case 4:
                OfferPreferenceManager.setNeedRefreshCurrentPoint(true);
                UpdatePointsNotifier updateNotifier = OfferConnect.mUpdatePointsNotifier;
                if (updateNotifier != null)
                {
                	int currentPoint = OfferPreferenceManager.getCurrentPoint();
                    updateNotifier.getUpdatePoints(10026, currentPoint);
                }
                break;
                
            case 7:
            	if (errorCode == 0) {
            		OfferPreferenceManager.setInitInstall();
            	}
            	break;

            case 1036:
                // Replaces any text from obj, so this fixed message is what the toast shows.
                info = "应用安装获取积分失败，下次进入应用列表自动重试";
                break;
   
            case 10027:
                UpdatePointsNotifier updateNotifier4Error = OfferConnect.mUpdatePointsNotifier;
                if (updateNotifier4Error != null)
                {
                    updateNotifier4Error.getUpdatePointsFailed(10026, "无效的应用安装，无法获取积分", (Integer) msg.obj);
                }

                break;

            default:
            	break;
        }
        
		// Null or empty text, as for 10027 whose obj is an Integer, shows no toast.
		if (!StringUtils.isEmpty(info)) {
			AppUtils.showToast(context, info);
		}
    }
}
