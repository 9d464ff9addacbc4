/*
 * Handles status and command messages for the list screen, apart from the handler that receives
 * page data. arg2 carries the list type and arg1 the request mode. For codes 10004, 10003 and
 * 10012 a finishing activity makes the method return at once, so even the base handleMessage call
 * is skipped. Other codes refresh the list, redraw the shadow or start RequestService with a
 * command number.
 */
package com.bririzo.offer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.utils.AppUtils;

final class AppListCommandHandler extends Handler {
	final AppListActivity activity;
	 AppListCommandHandler(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 10004:
            if(!activity.isFinishing())
            {
    			long now = System.currentTimeMillis();
    			// 10004 arrives two seconds after a response whose count was 0: the refresh time
    			// is still saved, and that type's list is emptied before the adapter is told.
    			AppListActivity.saveRefreshTime(message.arg2, now);
    			activity.updateLastRefreshTime(now);

    			AppListActivity.getListForType(message.arg2).clear();
    			
    			activity.notifyListChanged();

    			activity.refreshList();

    			AppUtils.showToast(activity.context, "没有新更新");
            }
            else
            	return;
			break;
		case 10001:
			activity.refreshList();
			break;
		case 10003:
		case 10012:
            String warningString = (String) message.obj;
            
            if(activity.isFinishing()) 
            	return;
            
            AppUtils.showToast(activity.context, warningString);
            //更新下来刷新时间
            activity.updateLastRefreshTime(AppListActivity.getSavedTimeForType(message.arg2));
            
            // Mode 3 is the request made by pulling at the end of the list, so only that case sets
            // the tab's page state, to 3.
            if(message.arg1 == 3) //上拉加载更多时更新tab上面的状态
            {
            	activity.setPageForType(message.arg2, 3); 
            }
			break;
		case 10005:
			activity.updateShadow(activity.refreshing);
			break;
		case 10011:
			// Command 2 is sent only while OfferConnect reports network activity; otherwise this
			// message does nothing.
			if(OfferConnect.mNetWorkIsRunning)//网络处于活动状态
	            {
	            	Intent intent = new Intent(activity, com.bririzo.offer.utils.RequestService.class);
	            	intent.putExtra("CMD", 2);
	            	activity.startService(intent);
	        }
			break;
		case 10013:
			Intent intent = new Intent(activity, com.bririzo.offer.utils.RequestService.class);
        	intent.putExtra("CMD", 8);
        	intent.putExtra("ACTIONID", 1);	
			intent.putExtra("APPADID", 0);
        	activity.startService(intent);
			break;
		}
		super.handleMessage(message);
	}
}
