/*
 * Shows a notification with the app icon and fixed text when a broadcast with the action giveLife
 * arrives; broadcasts with any other action do nothing.
 */
package com.quavolia.wimp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririzo.offer.storage.OfferPreferenceHelper;
import com.bririzo.offer.utils.NotificationHelper;

public class Alarmreceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        if (intentAction.equals("giveLife")) {
            // 通知玩家获得新生命
            OfferPreferenceHelper.init(context);
            NotificationHelper.showInnerCustomNoti(context, R.drawable.icon, "咔布咔赠送了5条新生命！", 
                                                    "咔布咔赠送了5条新生命！", 
                                                    "请点击进入游戏闯关！");
        }

    }

}
