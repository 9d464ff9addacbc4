/*
 * Carries the total length, bytes already done and url that Downloader.prepareFile hands back; a
 * null in its place tells DownloadService the file could not be prepared.
 */
package com.bririzo.offer.downinfo;

public class LocalDownloadInfo {

	public int fileSize;
	private int completeSize;
	private String urlString;

	public LocalDownloadInfo() {
		super();
	}

	public LocalDownloadInfo(int fileSize, int completeSize, String urlstring) {
		super();
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.urlString = urlstring;
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + completeSize
				+ ", urlstring=" + urlString + "]";
	}

}
