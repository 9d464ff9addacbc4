package com.bririzo.offer.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.db.DownloadDbHelper;
import com.bririzo.offer.downinfo.DownloadInfo;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.NotificationHelper;
import com.bririzo.offer.utils.RequestService;
import com.bririzo.offer.utils.StringUtils;

final class DownloadMessageHandler extends Handler
    {
        final DownloadService downloadService;

        DownloadMessageHandler(DownloadService paramDownloadService) {
            super();
            downloadService = paramDownloadService;
        }

        @Override
        public final void handleMessage(Message paramMessage) {
            Object activedNotification = "";
            switch (paramMessage.what) {
            case 3:
            case 4:
            {
                Intent checkFileIntent = new Intent(downloadService, RequestService.class);
                checkFileIntent.putExtra("CMD", 8);
                checkFileIntent.putExtra("ACTIONID", paramMessage.what);
                checkFileIntent.putExtra("APPADID", paramMessage.arg1);
                downloadService.startService(checkFileIntent);
                break;
            }
            case 1028:
            {
                String str = (String)paramMessage.obj;
                if ((downloadService.notifications.get(str) != null) && (downloadService.notificationIds.get(str) != null) && (downloadService.appNames.get(str) != null))
                {
                    int j = paramMessage.arg1;
                    String str3 = (String)downloadService.appNames.get(str);
                    Notification localNotification = (Notification)downloadService.notifications.get(str);
                    int k = ((Integer)downloadService.notificationIds.get(str)).intValue();
                    if (j == 100)
                    {
                        if (DownloadService.downloaders.get(str) != null)
                        	((Downloader) DownloadService.downloaders.get(str)).markFinished();
                        downloadService.notifications.remove(str);
                        downloadService.notificationIds.remove(str);
                        String str4 = AppConstant.getApkFilename(str);
                        String str5 = AppConstant.getCompleteApkFilename(str);
                        if ((localNotification != null) && (AppConstant.fileRename(str4, str5)))
                        {
                            localNotification.tickerText = "下载完成";
                            PendingIntent localPendingIntent2 = downloadService.getOpenApkPendingIntent(str5, k);
                            localNotification.setLatestEventInfo(downloadService.context, str3, "下载完成，请点击安装!", localPendingIntent2);
                            localNotification.flags = 16;
                            localNotification.icon = android.R.drawable.stat_sys_download_done;
                            localNotification.contentIntent = localPendingIntent2;
                            Message localMessage = new Message();
                            localMessage.what = 4;
                            localMessage.arg1 = k;
                            downloadService.handler.sendMessage(localMessage);
                            NotificationHelper.showMessageNotificationLocal(downloadService.context, downloadService.notificationManager, localNotification, false, true, k);
                            downloadService.deleteDownload(str, false);
                            downloadService.startActivity(DownloadService.createOpenApkIntent(str5));
                            break;
                        }
                        Logger.error(DownloadService.TAG, "download complete but rename file fail !!!");
                        break;
                    }
                    if (localNotification != null)
                    {
                        localNotification.setLatestEventInfo(downloadService.context, str3, "正在下载，已完成" + j + "%", downloadService.getPendingIntent(k));
                        NotificationHelper.showMessageNotificationLocal(downloadService.context, downloadService.notificationManager, localNotification, false, false, k);
                    }
                }
                break;
            }
            case 1029:
                activedNotification = "网络故障,无法获取文件大小，请稍后重试";
                break;
            case 1030:
            {
                String str2 = (String)paramMessage.obj;
                if ((!StringUtils.isEmpty(str2)) && (downloadService.notificationIds.get(str2) != null) && (downloadService.appNames.get(str2) != null))
                {
                    int i = ((Integer)downloadService.notificationIds.get(str2)).intValue();
                    String str1 = (String)downloadService.appNames.get(str2);
                    downloadService.deleteDownload(str2, true);
                    activedNotification = "应用 " + str1 + " 下载出错，重新开始下载";
                    downloadService.startDownload(str2, i, str1);
                }
                break;
            }
            case 1031:
            case 10019:
            case 10021:
            	activedNotification = (String)paramMessage.obj;
                break;

            case 1032:
            	activedNotification = "文件已经存在！";
                break;

            case 1033:
            {
            	DownloadInfo downloadinfo = (DownloadInfo)paramMessage.obj;
                if (downloadinfo != null) {
                    DownloadDbHelper.getInstance(downloadService.context).deleteDownloadInfo(downloadinfo.getFileUrl());
                    downloadService.startDownload(downloadinfo.getFileUrl(), downloadinfo.getFileId(), downloadinfo.getFileName());
                    activedNotification = "文件已丢失，重新开始下载";
                } else {
                    activedNotification = "文件已丢失，重新开始下载";
                }
                break;
            }

            case 1034:
            	activedNotification = "暂停此应用下载";
                break;

            case 1035:
            	activedNotification = "当前已有5下载任务，请稍后下载";
                break;

            case 10012:
            	activedNotification = "网络不给力，停止下载，请检查网络后重试";
            	break;
            case 10017:
            {
            	int j = paramMessage.arg1;
                String str2 = (String)paramMessage.obj;
                if ((j > 80) && (!StringUtils.isEmpty(str2)) && (downloadService.appNames.get(str2) != null))
                {
                    activedNotification = "应用 " + (String)downloadService.appNames.get(str2) + " 已停止下载，请检查网络后重试";
                    downloadService.deleteDownload(str2, false);
                }
                break;
            }
            case 10018:
            	activedNotification = "存储卡装载失败，无法继续下载";
            	break;
            default:
                break;
            }
            if (!StringUtils.isEmpty((String)activedNotification)) {
            	AppUtils.showToast(downloadService.context, (String) activedNotification);
            }
         
        }
    }
