/*
 * Turns download-service messages into status reports, notification updates, restarts and toasts,
 * keyed by message.what. Per-download state lives in the service's notifications, notificationIds
 * and appNames maps, keyed by URL, and several cases act only when those entries exist. A progress
 * message of 100 ends a download: it drops the notification entries, renames the file, posts a
 * success message and opens the installer. Cases that set toastText end in one toast after the
 * switch.
 */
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

/**
 * Created with the no-argument Handler constructor, so messages run on the Looper of the thread
 * that built it.
 */
final class DownloadMessageHandler extends Handler
    {
        /**
         * The owning service; every case reads its maps and uses it as the Context.
         */
        final DownloadService downloadService;

        DownloadMessageHandler(DownloadService service) {
            super();
            downloadService = service;
        }

        @Override
        public final void handleMessage(Message msg) {
            String toastText = "";
            switch (msg.what) {
            // Both actions are reported the same way: msg.what becomes ACTIONID and arg1 becomes
            // APPADID in a RequestService command. The success message built below passes the
            // notification id as arg1.
            case AppConstant.DOWNLOAD_APP_START_ACTION_ID:
            case AppConstant.DOWNLOAD_APP_SUCCESS_ACTION_ID:
            {
                Intent reportIntent = new Intent(downloadService, RequestService.class);
                reportIntent.putExtra("CMD", AppConstant.USER_ACTION_NEW_REPORT_CMD);
                reportIntent.putExtra("ACTIONID", msg.what);
                reportIntent.putExtra("APPADID", msg.arg1);
                downloadService.startService(reportIntent);
                break;
            }
            // Progress update: obj is the URL and arg1 the percent done. A URL missing from any of
            // the three maps is ignored.
            case 1028:
            {
                String url = (String)msg.obj;
                if ((downloadService.notifications.get(url) != null) && (downloadService.notificationIds.get(url) != null) && (downloadService.appNames.get(url) != null))
                {
                    int progress = msg.arg1;
                    String appName = (String)downloadService.appNames.get(url);
                    Notification notification = (Notification)downloadService.notifications.get(url);
                    int notificationId = ((Integer)downloadService.notificationIds.get(url)).intValue();
                    // Completion path. The notification entries are removed before the rename, so
                    // any later progress message for this URL is ignored, even when the rename
                    // fails and only a log line follows.
                    if (progress == 100)
                    {
                        if (DownloadService.downloaders.get(url) != null)
                        	((Downloader) DownloadService.downloaders.get(url)).markFinished();
                        downloadService.notifications.remove(url);
                        downloadService.notificationIds.remove(url);
                        String tmpApkPath = AppConstant.getApkFilename(url);
                        String apkPath = AppConstant.getCompleteApkFilename(url);
                        // The file is handed to the installer only once the temporary APK name has
                        // been renamed to the complete name.
                        if ((notification != null) && (AppConstant.fileRename(tmpApkPath, apkPath)))
                        {
                            notification.tickerText = "下载完成";
                            PendingIntent openApkIntent = downloadService.getOpenApkPendingIntent(apkPath, notificationId);
                            notification.setLatestEventInfo(downloadService.context, appName, "下载完成，请点击安装!", openApkIntent);
                            // Assigning FLAG_AUTO_CANCEL replaces any earlier flags, so the
                            // notification stops being ongoing and clears when tapped.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.icon = android.R.drawable.stat_sys_download_done;
                            notification.contentIntent = openApkIntent;
                            Message successMsg = new Message();
                            successMsg.what = AppConstant.DOWNLOAD_APP_SUCCESS_ACTION_ID;
                            successMsg.arg1 = notificationId;
                            downloadService.handler.sendMessage(successMsg);
                            NotificationHelper.showMessageNotificationLocal(downloadService.context, downloadService.notificationManager, notification, false, true, notificationId);
                            // The download is removed with false here, unlike the error restart
                            // below, which passes true.
                            downloadService.deleteDownload(url, false);
                            downloadService.startActivity(DownloadService.createOpenApkIntent(apkPath));
                            break;
                        }
                        Logger.error(DownloadService.TAG, "download complete but rename file fail !!!");
                        break;
                    }
                    // Below 100, only the notification text changes, for example "…已完成42%" when
                    // arg1 is 42.
                    if (notification != null)
                    {
                        notification.setLatestEventInfo(downloadService.context, appName, "正在下载，已完成" + progress + "%", downloadService.getPendingIntent(notificationId));
                        NotificationHelper.showMessageNotificationLocal(downloadService.context, downloadService.notificationManager, notification, false, false, notificationId);
                    }
                }
                break;
            }
            case 1029:
                toastText = "网络故障,无法获取文件大小，请稍后重试";
                break;
            // Restart after an error: the stored notification id is reused as the app id, so the
            // new download keeps the same notification slot.
            case 1030:
            {
                String url = (String)msg.obj;
                if ((!StringUtils.isEmpty(url)) && (downloadService.notificationIds.get(url) != null) && (downloadService.appNames.get(url) != null))
                {
                    int appId = ((Integer)downloadService.notificationIds.get(url)).intValue();
                    String appName = (String)downloadService.appNames.get(url);
                    downloadService.deleteDownload(url, true);
                    toastText = "应用 " + appName + " 下载出错，重新开始下载";
                    downloadService.startDownload(url, appId, appName);
                }
                break;
            }
            // For these three codes, obj carries the toast text itself.
            case 1031:
            case 10019:
            case 10021:
            	toastText = (String)msg.obj;
                break;

            case 1032:
            	toastText = "文件已经存在！";
                break;

            // obj is the DownloadInfo whose file is gone. Its database row is deleted first, then
            // the download restarts from its URL, id and name.
            case 1033:
            {
            	DownloadInfo downloadinfo = (DownloadInfo)msg.obj;
                if (downloadinfo != null) {
                    DownloadDbHelper.getInstance(downloadService.context).deleteDownloadInfo(downloadinfo.getFileUrl());
                    downloadService.startDownload(downloadinfo.getFileUrl(), downloadinfo.getFileId(), downloadinfo.getFileName());
                    toastText = "文件已丢失，重新开始下载";
                } else {
                    toastText = "文件已丢失，重新开始下载";
                }
                break;
            }

            case 1034:
            	toastText = "暂停此应用下载";
                break;

            case 1035:
            	toastText = "当前已有5下载任务，请稍后下载";
                break;

            case 10012:
            	toastText = "网络不给力，停止下载，请检查网络后重试";
            	break;
            // arg1 is the retry count. The download is dropped only once the count exceeds
            // AppConstant.RETRY_DOWNLOAD_NUM and the URL still has an app name; lower counts do
            // nothing here.
            case 10017:
            {
            	int retryTimes = msg.arg1;
                String url = (String)msg.obj;
                if ((retryTimes > AppConstant.RETRY_DOWNLOAD_NUM) && (!StringUtils.isEmpty(url)) && (downloadService.appNames.get(url) != null))
                {
                    toastText = "应用 " + (String)downloadService.appNames.get(url) + " 已停止下载，请检查网络后重试";
                    downloadService.deleteDownload(url, false);
                }
                break;
            }
            case 10018:
            	toastText = "存储卡装载失败，无法继续下载";
            	break;
            default:
                break;
            }
            if (!StringUtils.isEmpty(toastText)) {
            	AppUtils.showToast(downloadService.context, toastText);
            }
         
        }
    }
