/*
 * Drives one url's download. prepareFile either asks the server for the length and preallocates
 * the file, or reloads size and progress from the saved record. startTransfer then runs a
 * RangeDownloadThread from the saved offset and watches it. The state field moves through INIT,
 * STARTED, PAUSE and FINISH in memory, and pause, markFinished and resetState(true) copy it to the
 * database by url. prepareFile must run before startTransfer, because only prepareFile sets
 * downloadInfo, totalLength and connected; stop ends both the worker and the watch loop.
 */
package com.bririzo.offer.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririzo.offer.db.DownloadDbHelper;
import com.bririzo.offer.downinfo.DownloadInfo;
import com.bririzo.offer.downinfo.LocalDownloadInfo;
import com.bririzo.offer.utils.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	static final String TAG = Downloader.class.getSimpleName();
	// 下载状态
	public static final int DOWNLOAD_INIT = 1;
	public static final int DOWNLOAD_STARTED = 2;
	public static final int DOWNLOAD_PAUSE = 3; // 下载暂停
	public static final int DOWNLOAD_FINISH = 4; // 下载完毕
	int state = DOWNLOAD_INIT;
	int totalLength;

	Context context;
	int appId;
	String appName;
	String url;
	// 文件路径
	String filePath;

	// 已下载的长度
	private int completeSize;
	boolean cancelled = false;
	private boolean stopRequested = false;

	private DownloadInfo downloadInfo;
	Handler handler;

	// 线程下载器
	private RangeDownloadThread workerThread;

	// 当前网络状态
	private boolean connected = true;

	public Downloader(Context context, Handler handler, int appId,
			String appName, String url, String filePath) {

		this.context = context;
		this.handler = handler;
		this.appId = appId;
		this.url = url;
		this.appName = appName;
		this.filePath = filePath;
	}

	/*
	 * 重置状态，用于重新开始和续传时的状态设置
	 */
	public final void resetState(boolean save) {

		state = DOWNLOAD_INIT;
		// Only save true writes DOWNLOAD_INIT to the database. false changes the in-memory state
		// only.
		if (save)
			saveState(DOWNLOAD_INIT);
	}

	public final boolean isDownloading() {
		return state == DOWNLOAD_STARTED;
	}

	public final boolean isPaused() {
		return state == DOWNLOAD_PAUSE;
	}

	/*
	 * 设置下载状态
	 */
	private void saveState(int state) {
		DownloadDbHelper.getInstance(context).updateFileState(url, state);
	}

	public final void removeDownloadInfo(String url) {
		DownloadDbHelper.getInstance(context).deleteDownloadInfo(url);
	}

	/*
	 * 暂停下载的应用动作
	 */
	public final void pause() {
		state = DOWNLOAD_PAUSE;
		saveState(DOWNLOAD_PAUSE);
	}

	/*
	 * 下载完成的动作
	 */
	public final void markFinished() {
		state = DOWNLOAD_FINISH;
		saveState(DOWNLOAD_FINISH);
	}

	/**
	 * Returns null when there is no record and the server gives no positive length or cannot be
	 * reached; in that case no record is inserted.
	 */
	public final LocalDownloadInfo prepareFile() {

		connected = true;
		LocalDownloadInfo info = null;

		boolean noRecord = DownloadDbHelper.getInstance(context).hasNoDownloadInfo(url);

		if (noRecord) {
			HttpURLConnection httpUrlConnection = null;
			try {
				URL fileUrl = new URL(url);
				httpUrlConnection = (HttpURLConnection) fileUrl
						.openConnection();
				httpUrlConnection.setConnectTimeout(5000);
				httpUrlConnection.setRequestMethod("GET");
				// Only 200 or 206 lead to a length; any other code leaves totalLength as it was,
				// and no file is made.
				if ((httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
						|| (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {

					totalLength = httpUrlConnection.getContentLength();
					// getContentLength returns -1 when the length is unknown, so such servers
					// cause message 1029 and no record.
					if (totalLength <= 0) {
						handler.sendEmptyMessage(1029);
					} else {

						File file = new File(filePath);
						if (!file.exists()) {
							if (!file.getParentFile().exists())
								file.getParentFile().mkdirs();
						}

						// rwd writes each change straight to storage; setLength preallocates the
						// full size so the worker can write at any offset.
						RandomAccessFile randomFile = new RandomAccessFile(
								file, "rwd");
						try {
							randomFile.setLength(totalLength);
						} finally {
							randomFile.close();
						}
						httpUrlConnection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				connected = false;
			} finally {
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}

			// A new record starts with completeSize 0. For example, a 5,000,000-byte file is
			// stored as size 5000000, done 0, state DOWNLOAD_INIT.
			if (totalLength > 0) {
				completeSize = 0;
				downloadInfo = new DownloadInfo(appId, appName, url,
						totalLength, completeSize);
				DownloadDbHelper.getInstance(context).insertDownloadInfo(
						downloadInfo);
				info = new LocalDownloadInfo(totalLength, completeSize, url);
			}
		} else {
			downloadInfo = DownloadDbHelper.getInstance(context)
					.queryDownloadInfo(url);
			completeSize = downloadInfo.getCompleteSize();
			totalLength = downloadInfo.getFileSize();
			info = new LocalDownloadInfo(totalLength, completeSize, url);
		}
		return info;
	}

	/*
	 * 开始下载 新开启线程下载 检测线程下载情况，当需要恢复的时候会重试下载
	 */
	public final void startTransfer() {

		// downloadInfo is only set by prepareFile, so calling this first does nothing.
		if (downloadInfo != null) {

			if (state == DOWNLOAD_STARTED) { // 下载文件的状态
				Logger.debug(TAG, "task is downloading ...");
			} else if (!connected) {

				Message message = new Message();
				message.what = 10021;
				message.obj = "不能连接到下载应用 " + appName + " ,请稍后重试";
				handler.sendMessage(message);
			} else if (totalLength <= 0) {
				Logger.debug(TAG, "file size is invalid,over download");
			} else {

				// 标记为下载中
				state = DOWNLOAD_STARTED;
				saveState(state); // 写入数据库
				cancelled = false;

				int completeSize = downloadInfo.getCompleteSize();
				workerThread = new RangeDownloadThread(this, completeSize);
				workerThread.start();

				// make sure the thread worked
				int retryTimes = 0;
				boolean running = true;
				// Every 3 s the worker is checked. The loop ends when the worker reports finished,
				// has ended without failing (paused, cancelled or answered 416) or stop has been called.
				while (running && !stopRequested) {
					try {
						Thread.sleep(3000);
						running = false;
						// A worker that has died with status -1 still keeps the loop going, and
						// that is the case that triggers the restart below.
						if (workerThread != null && !workerThread.getFinished()
								&& (workerThread.isAlive() || workerThread.getStatus() == -1)) {
							running = true;
							long status = workerThread.getStatus();
							if (status == -1) {
								// retryTimes is only counted and reported; it never ends the loop.
								retryTimes++;

								if (handler != null) {
									Message message = new Message();
									message.what = 10017;
									message.arg1 = retryTimes;
									message.obj = url;
									handler.sendMessage(message);
								}

								// Resumes from the worker's last position if it moved, otherwise
								// from the saved progress. For example, position 0 with 1200 bytes
								// saved restarts at 1200.
								int position = workerThread.getPosition() > 0 ? workerThread
										.getPosition() : downloadInfo.getCompleteSize();

								workerThread = new RangeDownloadThread(this,
										position);
								workerThread.start();
							}
						}
					} catch (Exception e) {
						// If sleep is interrupted, running keeps its previous value, so the loop
						// goes on unless stop was requested.
						if (workerThread != null && workerThread.isAlive())
							workerThread.interrupt();
					}
				}
			}
		}
	}

	public final void stop() {
		Logger.debug(TAG, "Stop Download Threads And Close InfoDB!");
		DownloadDbHelper.getInstance(context);
		DownloadDbHelper.closeDatabase();

		if (workerThread != null) {
			// These flags are only set when a worker exists; stopRequested ends startTransfer's
			// loop at its next 3-second check.
			stopRequested = true;
			cancelled = true;
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
			}
		}
	}
}
