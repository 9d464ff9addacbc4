/*
 * Keeps one process-wide gateway to the download table. getInstance creates the helper once, and
 * the synchronized methods insert, look up, update and delete rows keyed by file URL, except
 * updateCompleteSize, which matches the file id. Each method opens the database and runs one
 * statement; all but hasNoDownloadInfo close it again before returning. Errors are printed or
 * logged and swallowed, so a failed write returns normally with the table unchanged.
 */
package com.bririzo.offer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririzo.offer.downinfo.DownloadInfo;
import com.bririzo.offer.utils.Logger;

public class DownloadDbHelper {

	private final static String TAG = DownloadDbHelper.class.getSimpleName();

	private static DownloadDbHelper instance = null;
	private static DBHelper dbHelper = null;

	/**
	 * Only the first call's context builds the DBHelper; contexts passed later are ignored.
	 * Synchronized so two first callers cannot create two instances.
	 */
	public static synchronized DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper();
			dbHelper = new DBHelper(context);
		}
		return instance;
	}

	/**
	 * Static and unsynchronized; it does nothing before getInstance has run, and a later
	 * getWritableDatabase or getReadableDatabase reopens the file.
	 */
	public static void closeDatabase() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 更新下载文件状态
	 * 
	 * @param url
	 * @param state
	 */
	public final synchronized void updateFileState(String url, int state) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {

			ContentValues values = new ContentValues();
			values.put(DownloadInfo.FILE_STATE, state);

			// Every row with this url gets the new state; zero matching rows is not an error.
			db.update(DownloadInfo.TABLE_NAME, values, DownloadInfo.FILE_URL
					+ " = ?", new String[] { url });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * 更新下载信息的完成度
	 * 
	 * @param appid
	 * @param completeSize
	 */
	public final synchronized void updateCompleteSize(int appid,
			int completeSize) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			values.put(DownloadInfo.FILE_COMPLETED, completeSize);

			// Rows are matched by FILE_ID here, so every record stored with this app id takes the
			// new size, whatever its url.
			db.update(DownloadInfo.TABLE_NAME, values, DownloadInfo.FILE_ID
					+ " = ?", new String[] { String.valueOf(appid) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 插入数据下载的信息
	 * 
	 * @param downloadInfo
	 */
	public final synchronized void insertDownloadInfo(
			DownloadInfo downloadInfo) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {

			ContentValues values = new ContentValues();
			values.put(DownloadInfo.FILE_ID, downloadInfo.getFileId());
			values.put(DownloadInfo.FILE_NAME, downloadInfo.getFileName());
			values.put(DownloadInfo.FILE_URL, downloadInfo.getFileUrl());
			values.put(DownloadInfo.FILE_SIZE, downloadInfo.getFileSize());
			values.put(DownloadInfo.FILE_STATE, downloadInfo.getFileState());
			values.put(DownloadInfo.FILE_COMPLETED,
					downloadInfo.getCompleteSize());

			// No duplicate check is made here. Callers use hasNoDownloadInfo first, and _id is
			// assigned by SQLite because it is not supplied.
			db.insert(DownloadInfo.TABLE_NAME, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 查询下载信息判断是否存在
	 * 
	 * @return true when no record exists for the url
	 */
	public final synchronized boolean hasNoDownloadInfo(String url) {

		Cursor cursor = null;
		int count = 0;
		try {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Counting instead of fetching rows means exactly one row comes back, so moveToFirst
			// and getInt(0) are valid even when nothing matches.
			String SQL = "select count(*)  from " + DownloadInfo.TABLE_NAME
					+ " where " + DownloadInfo.FILE_URL + "=?";

			cursor = db.rawQuery(SQL, new String[] { url });
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();

		} catch (Exception e) {
			Logger.error(TAG, "isHasInfos Method Appear Exception: "
					+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// count starts at 0 and is only set after a successful query, so a thrown exception also
		// yields true.
		return count == 0 ? true : false;
	}

	/**
	 * 查询下载信息关于此应用的下载
	 * 
	 * @param url
	 */
	public final synchronized DownloadInfo queryDownloadInfo(String url) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		DownloadInfo info = new DownloadInfo();
		Cursor cursor = null;

		try {

			cursor = db.query(DownloadInfo.TABLE_NAME, null, DownloadInfo.FILE_URL
					+ " = ?", new String[] { url }, null, null, null);

			// If several rows share the url, the last one wins. If none match, the returned object
			// keeps its defaults (0 for the ints, null name and url) and is never null.
			while (cursor.moveToNext()) {
				info.setFileId(cursor.getInt(cursor
						.getColumnIndex(DownloadInfo.FILE_ID)));
				info.setFileName(cursor.getString(cursor
						.getColumnIndex(DownloadInfo.FILE_NAME)));
				info.setFileUrl(cursor.getString(cursor
						.getColumnIndex(DownloadInfo.FILE_URL)));
				info.setFileSize(cursor.getInt(cursor
						.getColumnIndex(DownloadInfo.FILE_SIZE)));
				info.setFileState(cursor.getInt(cursor
						.getColumnIndex(DownloadInfo.FILE_STATE)));
				info.setCompleteSize(cursor.getInt(cursor
						.getColumnIndex(DownloadInfo.FILE_COMPLETED)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return info;
	}

	/**
	 * 删除下载信息
	 * 
	 * @param url
	 */
	public final synchronized void deleteDownloadInfo(String url) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			Logger.debug(TAG, "remove download info from db !!!");
			// Removes every row with this url, so a later hasNoDownloadInfo(url) returns true and
			// prepareFile goes back to asking the server for the size.
			db.delete(DownloadInfo.TABLE_NAME, DownloadInfo.FILE_URL + " = ?",
					new String[] { url });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
