/*
 * Builds local paths for ad pictures, which are icons, screenshots, banners, animation frames and
 * full-screen images, and fetches them over HTTP. Each path is a per-type directory plus a file id
 * and ".data". downloadPicture takes the id from the URL's last path segment;
 * downloadPictureByHash takes it from StringUtils.hash of the URL. Each fetch builds its own
 * HttpClient and makes up to three attempts, deleting files that are empty or whose size does not
 * match Content-Length. The download methods block, including 10-second sleeps, so the
 * thread-starting methods exist to run work off the caller's thread.
 */
package com.bririzo.offer.download;

import android.content.Context;
import android.os.Handler;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.FileUtils;
import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 广告相关图片管理。管理的图片有：图标，截图，banner图，动画组图等
 * 
 */
public class OfferPictureManager {
	private final static String logTag = OfferPictureManager.class
			.getSimpleName();

	/**
	 * Public static and settable from anywhere; nothing in this class reads it.
	 */
	public static Context context;
	
	/**
	 * Picture type codes passed to getPicturePath; each selects one directory.
	 */
	public final static int TYPE_APP_ICON = 0;
	public final static int TYPE_APP_SCREEN_SHOT = 1;
	public final static int TYPE_AD_BANNER = 2;
	public final static int TYPE_AD_ANIMATION = 3;
	public final static int TYPE_AD_FULLSCREEN = 4;

	/**
	 * Example: id "abc" gives DIR_APP_ICON + "/abc.data".
	 */
	public static String getIconPath(String fileId) {
		StringBuilder filePath = new StringBuilder();
		filePath.append(AppConstant.DIR_APP_ICON).append("/").append(fileId)
				.append(".data");
		return filePath.toString();
	}

	/**
	 * Example: fileId "x1" with TYPE_AD_BANNER gives DIR_AD_BANNER + "/x1.data". An unknown type
	 * is logged and the file goes under APP_SD_ROOT_DIR.
	 */
	public static String getPicturePath(String fileId, int type) {
		StringBuilder filePath = new StringBuilder();
		if (type == TYPE_APP_ICON) {
			filePath = new StringBuilder(getIconPath(fileId));
		} else if (type == TYPE_APP_SCREEN_SHOT) {
			filePath.append(AppConstant.DIR_APP_SCREEN_SHOT).append("/")
					.append(fileId).append(".data");
		} else if (type == TYPE_AD_BANNER) {
			filePath.append(AppConstant.DIR_AD_BANNER).append("/").append(fileId)
					.append(".data");
		} else if (type == TYPE_AD_ANIMATION) {
			filePath.append(AppConstant.DIR_AD_ANIMATION).append("/").append(fileId)
					.append(".data");
		}else if (type == TYPE_AD_FULLSCREEN) {
			filePath.append(AppConstant.DIR_AD_FULL_SCREEN).append("/").append(fileId)
					.append(".data");
		} else {
			Logger.error(logTag,
					"Unexpected: unknown photo type - " + type);
			filePath.append(AppConstant.APP_SD_ROOT_DIR).append("/")
					.append(fileId).append(".data");
		}
		return filePath.toString();
	}
	
	
	/**
	 * Starts one new PictureDownloadThread per call and returns at once.
	 */
	public static void startDownloadThread(String url,DownloadListener downloadListener){
		new PictureDownloadThread(url,downloadListener).start();
	}
	
	/**
	 * Returns true only for a 200 response whose saved file is non-empty and, when Content-Length
	 * is positive, matches it. A non-200 status returns false at once with no retry. A thrown or
	 * null response costs a 10-second sleep, and the third one returns false. An empty or
	 * wrong-size file is deleted and tried again. With no mounted storage, no request is made. The
	 * same HttpGet and client serve all three attempts.
	 */
	private static boolean downloadFile(String urlStr,String localPath){
		if (!StringUtils.isEmpty(urlStr)) {
			urlStr = urlStr.trim();
			int retryCnt = 0;
			
			File file = new File(localPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (AppUtils.isExternalStorageMounted()) {
				final HttpGet httpGet = new HttpGet(urlStr);
				httpGet.addHeader("Connection", "Close");
				final DefaultHttpClient httpClient = createHttpClient();
				// up to 3 attempts; an empty or truncated file is deleted and retried
				while (retryCnt < 3) {
					HttpResponse httpResponse = null;
					try {
						httpResponse = httpClient.execute(httpGet);
					} catch (Exception e) {
						Logger.error(logTag, "Download media error", e);
						try {
							Thread.sleep(10 * 1000L);
						} catch (InterruptedException itre) {
						}
						if (retryCnt == 2) {
							httpClient.getConnectionManager().shutdown();
							return false;
						}
						retryCnt++;
						continue;
					}

					if (httpResponse == null) {
						Logger
								.warn(logTag,
										"Download media error - got NULL response");
						try {
							Thread.sleep(10 * 1000L);
						} catch (InterruptedException itre) {
						}
						if (retryCnt == 2) {
							httpClient.getConnectionManager().shutdown();
							return false;
						} else {
							httpResponse = null;
						}
					} else {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						String contentLengthString = null;
						Header contentLength = httpResponse
								.getFirstHeader("Content-Length");
						if (contentLength != null) {
							contentLengthString = contentLength.getValue();
						}
						// Stays 0 when the header is absent, which turns off the size check below.
						int lengthToGet = 0;
						if (contentLengthString != null) {
							lengthToGet = Integer
									.parseInt(contentLengthString);
						}
						try {
							// check status code
							if (HttpStatus.SC_OK == statusCode) {
								FileUtils.copyStreamToFile(httpResponse
										.getEntity().getContent(), file);
								// Example: Content-Length 2048 with 2000 bytes written deletes the
								// file and leads to another attempt.
								if (file.length() == 0) {
									file.delete();
								} else if (lengthToGet > 0
										&& file.length() != lengthToGet) {
									Logger
											.error(
													logTag,
													"Unexpected: downloaded file length is bad: Content-Length:"
															+ lengthToGet
															+ ", downloaded filesize:"
															+ file
																	.length());
									file.delete();
								} else {
									if (httpClient != null) {
										httpClient.getConnectionManager().shutdown();
									}
									return true;
								}
							} else {
								Logger.error(logTag,
										"Got abnormal status for downloading media - "
												+ statusCode);
								httpClient.getConnectionManager().shutdown();
								return false;
							}
						} catch (IOException ioex) {
							Logger.error(logTag,
									"Process downloaded AdPic media io error",
									ioex);
							// A stream failure removes the partial file and notifies the static
							// handler; the loop then counts it as one attempt.
							handler.sendEmptyMessage(PICTURE_DOWNLOAD_FAILED);
							if (file.exists()) {
								file.delete();
							}
						} finally {
							// Consuming the entity releases the connection, so the next attempt on
							// the same client can go ahead.
							try {
								if (httpResponse != null
										&& httpResponse.getEntity() != null) {
									httpResponse.getEntity()
											.consumeContent();
								}
							} catch (IOException ignored) {
								Logger.debug(logTag,
										"consumeContent error",
										ignored);
							}
						}
					}

					retryCnt++;
				}
				// Reached after three attempts that each left a deleted or empty file.
				httpGet.abort();
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}
	
	/**
	 * Message code sent to the shared handler after an I/O failure in either download method.
	 */
	private static final int PICTURE_DOWNLOAD_FAILED = 1111;
	private final static Handler handler = new PictureHandler();
	
	/**
	 * Same three-attempt loop as downloadFile, but it goes to the network only when
	 * AppUtils.ensureEmptyFile(file, fileId) returns false. When that returns true, a
	 * missing-storage warning is logged instead. A non-200 status or a third failed request sets
	 * doReturn and leaves the loop. The only true result is a saved file that passes both checks;
	 * every other path returns false.
	 */
	private static boolean downloadMediaFile(String urlStr, String fileId,
			String localPath) {
		boolean doReturn = false;
		boolean noSdError = false;
		int retryCnt = 0;
		File file = new File(localPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (AppUtils.isExternalStorageMounted()) {
			if (!AppUtils.ensureEmptyFile(file,fileId)) {
				final HttpGet httpGet = new HttpGet(urlStr);
				httpGet.addHeader("Connection", "Close");
				final DefaultHttpClient httpClient = createHttpClient();
				while (retryCnt < 3) {
					HttpResponse httpResponse = null;
					try {
						httpResponse = httpClient.execute(httpGet);
					} catch (Exception e) {
						Logger.error(logTag, "Download media error", e);
						try {
							Thread.sleep(10 * 1000L);
						} catch (InterruptedException ignored) {
						}
						if (retryCnt == 2) {
							doReturn = true;
							break;
						}
						retryCnt++;
						continue;
					}

					if (httpResponse == null) {
						Logger
								.warn(logTag,
										"Download media error - got NULL response");
						try {
							Thread.sleep(10 * 1000L);
						} catch (InterruptedException ignored) {
						}
						if (retryCnt == 2) {
							doReturn = true;
							break;
						} else {
							httpResponse = null;
						}
					} else {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						String contentLengthString = null;
						Header contentLength = httpResponse
								.getFirstHeader("Content-Length");
						if (contentLength != null) {
							contentLengthString = contentLength.getValue();
						}
						int lengthToGet = 0;
						if (contentLengthString != null) {
							lengthToGet = Integer
									.parseInt(contentLengthString);
						}
						try {
							// check status code
							if (HttpStatus.SC_OK == statusCode) {
								FileUtils.copyStreamToFile(httpResponse
										.getEntity().getContent(), file);
								if (file.length() == 0) {
									Logger
											.error(
													logTag,
													"Unexpected: got a 0 size file - fileId:"
															+ fileId);
									file.delete();
								} else if (lengthToGet > 0
										&& file.length() != lengthToGet) {
									Logger
											.error(
													logTag,
													"Unexpected: downloaded file length is bad: Content-Length:"
															+ lengthToGet
															+ ", downloaded filesize:"
															+ file
																	.length());
									file.delete();
								} else {
									if (httpClient != null) {
										httpClient.getConnectionManager().shutdown();
									}
									return true;
								}
							} else {
								Logger.error(logTag,
										"Got abnormal status for downloading media - "
												+ statusCode + ", " + fileId);
								doReturn = true;
							}
						} catch (IOException ioex) {
							Logger.error(logTag,
									"Process downloaded media io error",
									ioex);
							handler.sendEmptyMessage(PICTURE_DOWNLOAD_FAILED);
							if (file.exists()) {
								file.delete();
							}
						} finally {
							try {
								if (httpResponse != null
										&& httpResponse.getEntity() != null) {
									httpResponse.getEntity()
											.consumeContent();
								}
							} catch (Exception ignored) {
								Logger.debug(logTag,
										"consumeContent error",
										ignored);
							}
						}

						// Checked after the finally block, so the response is consumed before the
						// loop is left on a bad status.
						if (doReturn) {
							break;
						}
					}

					retryCnt++;
				}
				httpGet.abort();
				httpClient.getConnectionManager().shutdown();
			} else {
				noSdError = true;
			}
		}
		if(noSdError){
			Logger.warn(logTag,
					"FATAL: No writable storage to save media file");
		}
		return false;
	}
	
	/**
	 * HTTP/1.1, UTF-8, Nagle off, and 30-second connect and read timeouts. Each caller owns the
	 * new client and shuts down its connection manager.
	 */
	private static DefaultHttpClient createHttpClient() {
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params,
				30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}
	
	public static void startDownloadTask(String url,
			DownloadListener listener) {
		// Starts one new PictureBatchThread per call; argument order is listener first.
		new PictureBatchThread(listener, url).start();
	}
	
	/**
	 * Example: ".../img/abc.png" gives fileid "abc.png" and so DIR + "/abc.png.data". A URL with
	 * no "/" uses the whole string as the id.
	 */
	public static boolean downloadPicture(String urlStr, int pictureType) {
		String fileid = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr
				.length());
		String localPath = getPicturePath(fileid, pictureType);
		return downloadMediaFile(urlStr, fileid, localPath);
	}

	/**
	 * The hash is taken of the untrimmed URL, while downloadFile trims it before the request. This
	 * path skips the ensureEmptyFile check.
	 */
	public static boolean downloadPictureByHash(String url, int pictureType) {
		String localPath = getPicturePath(StringUtils.hash(url), pictureType);
		return downloadFile(url, localPath);
	}
	
}
