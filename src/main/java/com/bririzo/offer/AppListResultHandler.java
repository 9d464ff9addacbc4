/*
 * Applies a fetched page to the static list for its type on the handler's thread. A positive code
 * is the response's count: installed apps are removed, then modes 1 and 2 replace the list and
 * mode 3 appends apps whose id is not already listed. -1 resets the page state to 1, and 0
 * schedules 10004 to the command handler. An empty list ends with page state 4.
 */
package com.bririzo.offer;

import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.data.LocalExistAppInfo;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class AppListResultHandler extends Handler  {
	final AppListActivity activity;
	 AppListResultHandler(AppListActivity applistactivity) {
		this.activity = applistactivity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what > 0) {
			long now = System.currentTimeMillis();

			ArrayList apps = (ArrayList) message.obj;
			// Filtering comes before both branches, so an app already installed on the device
			// never enters the list.
			ArrayList notInstalledApps = LocalExistAppInfo.removeLocallyInstalled(activity.context, apps);

			switch(message.arg1) {
			case 1:
			case 2:
                // A finishing activity returns here, skipping the toast, refresh and empty-list
                // check below.
                if(!activity.isFinishing())
                {
                	AppListActivity.getListForType(message.arg2).clear();
                    AppListActivity.getListForType(message.arg2).addAll(notInstalledApps);
                    AppListActivity.saveRefreshTime(message.arg2, now);
                    
    				switch(message.arg2)
    				{
    				case 0:
    					activity.pageCountToday = message.what;
    				    break;
    				case 1:
    					activity.pageCountBoutique =  message.what;
    				    break;
    				case 2:
    					activity.pageCountGame =  message.what;
    				    break;
    				}
                    
                    // When every returned app is installed, that type's cache file is overwritten
                    // with the default JSON.
                    if(notInstalledApps.size() == 0)
                    	FileUtils.writeStringToCache(AppConstant.DEFALUT_JSON, activity.context, AppInfo.cacheFileKey(message.arg2));
                    
                }
                else
                	return;
				break;			
			case 3:
				AppListActivity.saveRefreshTime(message.arg2, now);
                if(AppListActivity.getListForType(message.arg2).size() > 0)
                {
                	// Each new app is checked by a linear scan of the list by app id, so 10 new
                	// apps against 30 listed take up to 300 comparisons.
                	Iterator notInstalledIterator = notInstalledApps.iterator();
                	
                	while(notInstalledIterator.hasNext())
                	{
	                	AppInfo app = (AppInfo) notInstalledIterator.next();
	                	
	                	Iterator  listIterator = AppListActivity.getListForType(message.arg2).iterator();
	                	boolean existed = false;
	                	while(listIterator.hasNext())
	                	{
	                		AppInfo listedApp =  (AppInfo) listIterator.next();	                		
	                		if(app.getAppId() == listedApp.getAppId())
	                		{
	                			existed = true;
	                			break;
	                		}
	                	}
	                	
	                	if(!existed)
	                	{
	                		AppListActivity.getListForType(message.arg2).add(app);
	                	}
                	}
                }
                else
                {
                	AppListActivity.getListForType(message.arg2).addAll(notInstalledApps);
                }
			    				
                break;
			}
			
			// A count below 10, say 7, shows the all-loaded toast and sets state 3; exactly 10
			// sets state 1 and, in mode 3, adds 10 to that type's count; above 10 changes neither.
			if (message.what < 10) {
				AppUtils.showToast(activity.context, "已加载全部");				
				
				activity.setPageForType(message.arg2, 3);
			}
			else if(message.what == 10)
			{
				activity.setPageForType(message.arg2, 1);
				
				if(message.arg1 == 3 )
				{
					switch(message.arg2)
    				{
    				case 0:
    					activity.pageCountToday += message.what;
    				    break;
    				case 1:
    					activity.pageCountBoutique +=  message.what;
    				    break;
    				case 2:
    					activity.pageCountGame +=  message.what;
    				    break;
    				}
				}
			}
			
		    activity.refreshList();
		    activity.updateLastRefreshTime(now);
		} else if (message.what == -1) {
			// On failure only the page state changes, to 1; the list itself is left as it was.
			activity.setPageForType(message.arg2, 1);
		} else if (0 == message.what) {
			Message msg = new Message();
			msg.what = 10004;
			msg.arg2 = message.arg2;
			// Only the list type is carried, in arg2, and the message is delivered 2000 ms later.
			activity.errorHandler.sendMessageDelayed(msg,2000);
		}
		// Reached after failure or a zero count as well, so an empty list gets state 4 in those
		// cases too.
		if(AppListActivity.getListForType(message.arg2).size() == 0 )
		{
			activity.setPageForType(message.arg2, 4);
		}
	}

}
