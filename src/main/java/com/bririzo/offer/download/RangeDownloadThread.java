/*
 * Downloads one URL into a file from a byte offset with an HTTP Range request, writing through a
 * RandomAccessFile. Its Downloader supplies the URL, file path, total length, cancel flag, pause
 * state and handler. Each chunk advances position, stores it in the download database and may send
 * progress message 1028; a 416 reply sends message 1030 instead.
 */
package com.bririzo.offer.download;

import android.os.Message;

import com.bririzo.offer.db.DownloadDbHelper;
import com.bririzo.offer.utils.Logger;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RangeDownloadThread extends Thread {

	/**
	 * Next byte offset to write, saved as the completed size after every chunk.
	 */
	private int position;
	private boolean finished;
	/**
	 * Set to -1 when run catches an exception; otherwise stays 0.
	 */
	private int status;
	
	public final boolean getFinished() {
		return finished;
	}
	
	public final long getStatus() {
		return status;
	}
	
	public final int getPosition() {
		return position;
	}
	
	/**
	 * Seeded from the start offset: start 300 of total 1000 gives 30, so progress is next sent at
	 * 33.
	 */
	private int lastPercent;
	
	public RangeDownloadThread(Downloader downloader, int start) {
		this.downloader = downloader;
		this.position = start;
		lastPercent = (int) (((double) position) / ((double) downloader.totalLength) * 100);
	}
	
	@Override
	public final void run() {
		InputStream in = null;
		RandomAccessFile file = null;
		HttpURLConnection conn = null;
		try {
			URL u = new URL(downloader.url);
			conn = (HttpURLConnection)u.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", downloader.url);
			conn.setRequestProperty("Charset", "UTF-8");
			// For position 500 and total 2000 this sends bytes=500-2000.
			conn.setRequestProperty("Range", "bytes=" + position + "-" + downloader.totalLength);
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
				file = new RandomAccessFile(downloader.filePath, "rwd");
				// A 200 ignores the Range and sends the whole file, so it is written from the start.
				if (conn.getResponseCode() == 200)
					position = 0;
				file.seek(position);
				in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
					// Cancel returns before writing the chunk just read, leaving finished false.
					if (downloader.cancelled) {
						return;
					}
					file.write(buffer, 0, bytesRead);
					position += bytesRead;
					int currPercent = (int) (position / ((double) downloader.totalLength) * 100);
					DownloadDbHelper.getInstance(downloader.context).updateCompleteSize(downloader.appId, position);
					if (downloader.handler != null) {
						// Sent only after a rise of at least 3 points, limiting messages.
						if ((currPercent - lastPercent) >= 3) {
							lastPercent = currPercent;
							sendProgress(currPercent);
						}
					}
					// Checked after the chunk is written and saved, so the stored size matches the
					// file.
					if (downloader.state == Downloader.DOWNLOAD_PAUSE) {
						Logger.d(Downloader.TAG, "-------> pause download tast");
						return;
					}
				}
				// Only reached when the stream ends without cancel or pause; 100 is sent whatever
				// the last step.
				finished = true;
				sendProgress(100);
				Logger.d(Downloader.TAG, "download thread is over !!!");
			} else if (conn.getResponseCode() == 416) {
				Message msg = new Message();
				msg.what = 1030;
				msg.obj = downloader.url;
				downloader.handler.sendMessage(msg);
			} else {
				// Other codes become an exception, which the catch below turns into status -1.
				throw new RuntimeException("Downloading Code Exception !!!" + conn.getResponseCode());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (file != null) {
					file.close();
				}
				conn.disconnect();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送进度通知
	 */
	private void sendProgress(int progress) {
		if (downloader.handler != null) {
			// Obtained from the message pool; obj carries the URL and arg1 the percent.
			Message msg = Message.obtain();
			msg.what = 1028;
			msg.obj = downloader.url;
			msg.arg1 = progress;
			downloader.handler.sendMessage(msg);
		}
	}
	
	final Downloader downloader;
}
