/*
 * Creates and versions the SQLite file that holds one row per download, using the column names
 * defined on DownloadInfo; DownloadDbHelper builds the single instance and runs every read and
 * write through it.
 */
package com.bririzo.offer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririzo.offer.downinfo.DownloadInfo;

public class DBHelper extends SQLiteOpenHelper {

	public static String DATABASE_NAME = "offer_download.db";
	private static int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + DownloadInfo.TABLE_NAME + " ("
				+ "_id" + " INTEGER NOT NULL PRIMARY KEY,"
				+ DownloadInfo.FILE_ID + " INTEGER," + DownloadInfo.FILE_NAME
				+ " TEXT," + DownloadInfo.FILE_URL + " TEXT,"
				+ DownloadInfo.FILE_SIZE + " INTEGER,"
				+ DownloadInfo.FILE_STATE + " INTEGER,"
				+ DownloadInfo.FILE_COMPLETED + " INTEGER)";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version bump wipes every saved download record instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + DownloadInfo.TABLE_NAME);
		onCreate(db);
	}
}
