/*
 * Runs as a started service that turns start requests into download tasks, with one Downloader per
 * url kept in the static downloaders map. resumeDownload reads the saved record and the files on
 * storage to decide whether to pause, continue, report completion or start afresh.
 * startDownloadTask then creates the Downloader, builds a notification and blocks in
 * startTransfer. Results go out as numbered messages to DownloadMessageHandler. The per-url maps
 * appNames, notifications and notificationIds are filled together in startDownloadTask and emptied
 * together in deleteDownload.
 */
package com.bririzo.offer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bririzo.offer.AppListActivity;
import com.bririzo.offer.OfferConnect;
import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.db.DownloadDbHelper;
import com.bririzo.offer.downinfo.DownloadInfo;
import com.bririzo.offer.downinfo.LocalDownloadInfo;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.NotificationHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class DownloadService extends Service {

	static final String TAG = DownloadService.class.getCanonicalName();
	// Static, so every service instance and other classes share one url-to-Downloader map; it uses
	// raw types, so values are cast back to Downloader on each read.
	public static Map downloaders = new HashMap();
	Map notifications = new HashMap();
	Map notificationIds = new HashMap();
	Map appNames = new HashMap();
	NotificationManager notificationManager = null;
	private Notification notification;
	private PendingIntent pendingIntent = null;
	Context context = null;
	Handler handler = new DownloadMessageHandler(this);

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {

		Logger.debug(TAG, "DownloadService onDestroy()");
		if (downloaders != null) {
			try {
				// deleteDownload gets isEnd true so it leaves the map alone, and the entry is
				// dropped through it.remove(); removing through the map while iterating would
				// throw ConcurrentModificationException.
				Set set = downloaders.entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();
					String key = (String) me.getKey();
					deleteDownload(key, false, true);
					it.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Logger.debug(TAG, "onStart()");
		// Storage is checked first; without it no request is processed, not even a valid start
		// request.
		if (!AppUtils.isExternalStorageMounted()) {
			Logger.error(TAG, "Sdcard Mount Fails !!!");
			handler.sendEmptyMessage(10018);
		} else {
			if (intent != null) {
				// A non-null intent must carry extras and a FLAG extra, and only FLAG
				// startDownload leads to any action.
				String url = intent.getExtras().getString("URL");
				String appName = intent.getExtras().getString("APPNAME");
				int appId = intent.getExtras().getInt("APPID");
				String flag = intent.getStringExtra("FLAG");

				if (flag.equals("startDownload")) {
					startDownload(url, appId, appName);
				}
			}
		}

		super.onStart(intent, startId);
	}

	public final void startDownload(String url, int appId, String appName) {

		if (OfferConnect.mNetWorkIsRunning) {
			new DownloadThread(this, url, appId, appName).start();
		} else {
			handler.sendEmptyMessage(10012);
		}

		// Sent in both branches above, so listeners see a start for appId even when no thread was
		// launched.
		Message message = new Message();
		message.what = AppConstant.DOWNLOAD_APP_START_ACTION_ID;
		message.arg1 = appId;
		handler.sendMessage(message);
	}

	public final void resumeDownload(String url, int appId, String appName) {

		// Decision order: if a record exists and either the complete or the temporary file is on
		// storage, the record's state and the in-memory Downloader decide. A record without files
		// reports 1033 with the record. No record starts a fresh download.
		if (!DownloadDbHelper.getInstance(context).hasNoDownloadInfo(url)) {

			DownloadInfo downloadInfo = DownloadDbHelper.getInstance(context)
					.queryDownloadInfo(url);

			String apkDownFile = AppConstant.getCompleteApkFilename(url);

			String apkTmpDownFile = AppConstant.getApkFilename(url);

			File file = new File(apkDownFile);
			File tmpFile = new File(apkTmpDownFile);

			boolean fileExists = file.exists() || tmpFile.exists() ? true : false;

			if (fileExists) {
				int fileState = downloadInfo.getFileState();

				if (fileState != Downloader.DOWNLOAD_FINISH) {
					Logger.debug(TAG, "have task file but not download completely !!!");

					Downloader downloader = (Downloader) downloaders.get(url);
					// If the Downloader exists but is downloading while OPEN_PAUSE_DOWNLOAD_STATUS
					// is off, or is in DOWNLOAD_INIT or DOWNLOAD_FINISH, neither branch runs and
					// the call does nothing.
					if (downloader != null) {
						Logger.debug(TAG, "set file state method");
						if (downloader.isDownloading()
								&& AppConstant.OPEN_PAUSE_DOWNLOAD_STATUS) {
							Logger.debug(TAG, "down file task is run ,now set in pause");
							downloader.pause();
							handler.sendEmptyMessage(1034);
						} else if (downloader.isPaused()) {
							// Writes DOWNLOAD_INIT to the database before restarting, so the saved
							// state no longer says paused.
							downloader.resetState(true);
							startDownloadTask(url, appId, appName, true);
						}
					} else {
						Logger.debug(TAG, "downloader is null,indirectly download");
						startDownloadTask(url, appId, appName, true);
					}
				} else {
					// file state is completed
					handler.sendEmptyMessage(1032);
				}
			} else {
				Logger.debug(TAG, "file state is completed but file not exist !!!");
				Message message = new Message();
				message.what = 1033;
				message.obj = downloadInfo;
				handler.sendMessage(message);
			}
		} else {
			// no download record yet, start from the beginning
			startDownloadTask(url, appId, appName, false);
		}
	}

	private void startDownloadTask(String url, int appId, String appName,
			boolean resumed) {

		String filePath = AppConstant.getApkFilename(url);
		Downloader downloader = (Downloader) downloaders.get(url);

		if (downloader == null) {
			downloader = new Downloader(context, handler, appId, appName, url,
					filePath);
			downloaders.put(url, downloader);
		}

		// The new entry is counted before the limit check. For example, with a limit of 3 and
		// three tasks already mapped, a fourth url makes the size 4 and is removed again.
		if (downloaders.size() > AppConstant.MAX_DOWNLOAD_TASK_NUM) {
			handler.sendEmptyMessage(1035);
			downloaders.remove(url);
		} else {
			if (downloader.isDownloading()) {
				Logger.debug(TAG, "in restart the task is downloading");
			} else {
				LocalDownloadInfo localdownloadInfo = downloader.prepareFile();
				if (localdownloadInfo != null) {
					Logger.debug(TAG, "start download ...");

					appNames.put(url, appName);

					pendingIntent = getPendingIntent(appId);

					// Built per url and stored with appId as its id, which deleteDownload later
					// uses to cancel it through NotificationHelper.
					notification = new Notification(
							android.R.drawable.stat_sys_download, "应用下载",
							System.currentTimeMillis());
					notification.setLatestEventInfo(context, appName, "应用下载中...",
							pendingIntent);
					notification.icon = android.R.drawable.stat_sys_download;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentIntent = pendingIntent;

					notifications.put(url, notification);
					notificationIds.put(url, appId);

					Message message = new Message();
					// resumed picks message 10019 for a fresh start or 1031 for a continued one.
					if (!resumed) {
						message.what = 10019;
						message.obj = "开始下载应用 " + appName + " ,请稍后";
					} else {
						message.what = 1031;
						message.obj = "继续下载应用 " + appName;
					}
					// startTransfer does not return until its watch loop ends, so this message is
					// queued before the thread blocks.
					handler.sendMessage(message);

					// start download the app
					downloader.startTransfer();
				} else {
					Logger.debug(TAG, "LocalDownloadInfo is null,maybe the get the file size is zero");
					// Dropping the map entry lets a later request build a fresh Downloader and
					// retry the size lookup.
					downloaders.remove(url);
				}
			}
		}
	}

	// Used by the message handler.
	void deleteDownload(String url, boolean isClearData) {
		deleteDownload(url, isClearData, false);
	}

	/**
	 * Stops the downloader of the url, optionally removes its database record,
	 * and clears the app name, notification and notification id kept for it.
	 * When isEnd is true the downloader is left in downloaders for the caller
	 * to remove.
	 */
	private void deleteDownload(String url, boolean isClearData, boolean isEnd) {

		Logger.debug(TAG, "delete download data action");
		Downloader downloader = null;

		// shut down and remove specified downloader
		if (downloaders.get(url) != null) {
			downloader = (Downloader) downloaders.get(url);
			// stop closes the shared database and interrupts the worker before any record is
			// deleted.
			downloader.stop();
		}

		if (downloader != null) {
			if (isClearData) {
				downloader.removeDownloadInfo(url);
			}

			// Only the in-memory state goes back to DOWNLOAD_INIT; the saved state stays as it was
			// unless the record was just deleted.
			downloader.resetState(false);

			if (!isEnd)
				downloaders.remove(url);
		}

		if (appNames.get(url) != null) {
			appNames.remove(url);
		}

		if (notifications.get(url) != null) {
			notifications.remove(url);
		}

		if (notificationIds.get(url) != null) {
			int id = (Integer) notificationIds.get(url);
			NotificationHelper.cancelNotification(context, id,
					NotificationHelper.TYPE_DOWNLOAD);
			notificationIds.remove(url);
		}
	}

	final PendingIntent getPendingIntent(int appId) {
		Intent intent = new Intent(this, AppListActivity.class);

		// Using appId as the request code keeps one PendingIntent per app, and FLAG_UPDATE_CURRENT
		// updates an existing one in place instead of making another.
		return PendingIntent.getActivity(this, appId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Used by the message handler to open the downloaded apk.
	PendingIntent getOpenApkPendingIntent(String filname, int id) {
		return PendingIntent.getActivity(this, id, createOpenApkIntent(filname),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static Intent createOpenApkIntent(String filname) {

		Intent openApkIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity from a context that is not an activity, such
		// as this service.
		openApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(filname));
		openApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");

		return openApkIntent;
	}
}
