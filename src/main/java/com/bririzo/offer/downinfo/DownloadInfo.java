/*
 * Holds one download record as plain fields and names the table and columns that DBHelper creates
 * and DownloadDbHelper reads and writes, so each column name must stay in step across those
 * classes. Downloader builds instances from the server's reported length, and DownloadDbHelper
 * fills them from a cursor through the setters.
 */
package com.bririzo.offer.downinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririzo.offer.download.Downloader;

public class DownloadInfo implements Parcelable {

	public static final String TABLE_NAME = "download_info";
	public static final String FILE_ID = "file_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_URL = "file_url";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_STATE = "file_state";
	/**
	 * The constant is FILE_COMPLETED but the stored column is complete_size, so queries must go
	 * through the constant.
	 */
	public static final String FILE_COMPLETED = "complete_size";

	/**
	 * Holds the app id passed to Downloader; updateCompleteSize matches rows on this column.
	 */
	private int fileId;
	private String fileName;
	private String fileUrl;
	private int fileSize;
	private int fileState;
	private int completeSize;

	public DownloadInfo() {
		super();
	}

	/**
	 * State is not a parameter: a record built here always starts at Downloader.DOWNLOAD_INIT,
	 * while the no-argument constructor leaves fileState at 0.
	 */
	public DownloadInfo(int fileId, String fileName, String fileUrl,
			int fileSize, int completeSize) {
		super();
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.fileSize = fileSize;
		this.fileState = Downloader.DOWNLOAD_INIT;
		this.completeSize = completeSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getFileUrl() {
		return fileUrl;
	}

	public final void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public final void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public final int getFileId() {
		return fileId;
	}

	public final void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public final int getFileSize() {
		return fileSize;
	}

	public final int getFileState() {

		return fileState;
	}

	public final void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public final int getCompleteSize() {
		return completeSize;
	}

	@Override
	public String toString() {
		return "DownloadInfo [\t FILE_ID=" + fileId + ", FILE_NAME="
				+ fileName + ", FILE_URL=" + fileUrl + ", FILE_SIZE="
				+ fileSize + ", FILE_STATE=" + fileState + ", FILE_COMPLETED="
				+ completeSize + "]";
	}

}
