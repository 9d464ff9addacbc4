/*
 * Holds the SDK's shared settings: public static switches that any code can flip at runtime,
 * command and action codes, paging limits, and storage paths, plus helpers for downloaded apk
 * files. APP_SD_ROOT_DIR is computed once, when the class loads, from the external storage
 * directory, so every DIR_ path built from it stays fixed for the life of the process.
 * getApkFilename and getCompleteApkFilename build the same path for a download URL, the first with
 * a ".tmp" suffix. A download can therefore be written to the temporary path and then moved to the
 * final one with fileRename.
 */
package com.bririzo.offer.data;

import android.os.Environment;

import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;

/**
 * 
 * sdk常量定义
 *
 */
public class AppConstant {
	
	/**
	 * These switches are not final, so a change made anywhere is seen by every later reader in the
	 * process.
	 */
	public static boolean IS_DEBUG_MODE = true;
	public static boolean OPEN_NO_SDCARD_STATUS = false;    	// 无sdcard状态开关
	public static boolean OPEN_PAUSE_DOWNLOAD_STATUS = true;	// 下载暂停状态开关
	public static boolean ALLOWED_PULL_BOTH = true;				// 允许向上下两个方向拉动刷新
	public static boolean DISABLE_SCROLLING_WHILE_REFRESHING = true; // 刷新时禁止拖动
	public static boolean INSTALL_FIRST_OPEN_APP = true;		// 安装成功后是否要打开应用
	public static boolean FORBIDE_GET_AND_COMSUME_TOAST = true; // 禁止领取积分与兑换积分成功后弹出Toast
	public static boolean ONLY_DOWNLOAD_THE_FIRST_TWO_SCREEN = true; // 应用详情中的图片只加载前两屏
	
	public static final String SDK_VERSION = "1.0.0";	// SDK版本号
	public static final String APK_ID = "topapp-camp";		// 当前应用ID
	
	public static final int RETRY_DOWNLOAD_NUM = 80;	// 重试下载的最大次数

	/**
	 * Has the shape AppInfo.parseAppList expects: a "values" array inside an object. Parsing this
	 * string gives an empty list rather than an error.
	 */
	public static final String  DEFALUT_JSON ="{\"count\":0,\"res_code\":0,\"values\":[]}";
	public static final String CATEGORY_FROM_NOTIFICATION = "category_from_notification";;
	public static final String LOAD_DETAIL_VIEW_CATEGORY = "load_detail_view_category";
	public static final String RECOMMANDLIST = "RECOMMAND";
	public static final String NORMALLIST = "NORMAL";
	public static final String POINT_EXCHANGE_LIFE = "（10积分 = 1条生命，自动兑换）";
	public static final int GET_POINT_CMD = 2;
	public static final int CONSUME_POINT_CMD = 3;
	public static final int APP_INSTALL_REPORT_CMD = 4;
	public static final int GET_APP_LIST_CMD = 5;
	public static final int INIT_INSTALLED_REPORT_CMD = 7;
	public static final int USER_ACTION_NEW_REPORT_CMD = 8;
	
	public static final int DOWNLOAD_APP_START_ACTION_ID = 3;
	public static final int DOWNLOAD_APP_SUCCESS_ACTION_ID = 4;

	public static final int DEFAULT_COMMAND_RESP_TIME = 10000;
	
	public static final int REGIST_CMD = 1;
	public static final int OPEN_APP_LIST_ACTION_ID = 1;
	public static final int OPEN_APP_DETAIL_ACTION_ID = 2;
	
	/**
	 * Page numbers start at START_PAGE_INDEX, which is 1, so page n covers items (n-1)*10 to
	 * n*10-1.
	 */
	public static final int PER_LIST_OF_PAGE_COUNT = 10;	// 每页要显示的条目数
	public static final int MAX_DOWNLOAD_TASK_NUM = 5;		// 同时下载的最大任务数
	
	public static final int START_PAGE_INDEX = 1;	// 起始页码
	public static final int DISPLAYED_ONCE_EVERY_PERCENT_NOTI = 3;
	public static final int OS_TYPE_ANDROID = 0;	// android系统
	
	// theme colors
	public static final int THEME_COLOR_OF_BLUE = 0x4b77c8;
	public static final int THEME_COLOR_OF_GRAY = 0x555555;
	public static final int THEME_COLOR_OF_PINK = 0xf75194;
	public static final int THEME_COLOR_OF_GREEN = 0xbbc84b;
	public static final int THEME_COLOR_OF_ORANGE = 0xfa8741;

	// application ＤＩＲ
	public static final String APP_SD_ROOT_DIR = 
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APK_ID;
	/**
	 * Unlike the DIR_ paths below, these two are bare names and are not prefixed with
	 * APP_SD_ROOT_DIR.
	 */
	public static final String DIR_DATA_CACHE = "offer_cache"; // 缓存在本地的数据的保存路径
	public static final String DIR_DATA_RESEND = "offer_resend"; // 存放在失败后需要被重新发送的数据的保存路径
	public static final String DIR_APP_ICON = APP_SD_ROOT_DIR + "/app_icon";				// 应用Icon保存路径
	public static final String DIR_APP_SCREEN_SHOT = APP_SD_ROOT_DIR + "/screen_shot";		// 应用待选图片保存路径
	public static final String DIR_APP_APK = APP_SD_ROOT_DIR + "/app_apk";					// apk下载保存路径
	public static final String DIR_AD_BANNER = APP_SD_ROOT_DIR + "/ad_banner";				// 窗口广告Banner图片保存路径
	public static final String DIR_AD_ANIMATION = APP_SD_ROOT_DIR + "/ad_animation";		// Banner动画图片保存路径
	public static final String DIR_AD_FULL_SCREEN = APP_SD_ROOT_DIR + "/ad_fullscreen";		// Banner全屏广告图片保存路径
	
	// 安装包mime
	public static final String APK_MIME = "application/vnd.android.package-archive";
	
	/** 给临时文件重命名 */
	public static boolean fileRename(String oldFilePath, String newFilePath) {
		// Returns false without touching the file system further when the source is missing.
		// Otherwise it returns the result of File.renameTo, which reports a failed move as false
		// rather than throwing.
		File oldFile = new File(oldFilePath);
		if (oldFile.exists()) {
			File newFile = new File(newFilePath);
			return oldFile.renameTo(newFile);
		} else {
			Logger.debug("fileRename", "oldFilePath路径的文件不存在.");
			return false;
		}
	}
    
	/** 获取apk临时文件名, 当apk下载完成后再更名为正常名字 */
    public static String getApkFilename(String downloadUrl) {
    	// For a URL whose file key is K, this gives DIR_APP_APK + "/topapp-camp_K.tmp". The key
    	// comes from StringUtils.toFileKey, so the same URL always maps to the same temporary
    	// file.
    	String apkFilename = APK_ID + "_" + StringUtils.toFileKey(downloadUrl) + ".tmp";
    	final String apkFullPath = DIR_APP_APK + "/" + apkFilename;
    	
    	return apkFullPath;
    }
    
    /** 获取下载完成后的apk名称 */
	public static String getCompleteApkFilename(String downloadUrl) {
		// Same path as getApkFilename without ".tmp". For one URL, fileRename(getApkFilename(url),
		// getCompleteApkFilename(url)) turns a finished temporary download into its final file.
		String apkFilename = APK_ID + "_" + StringUtils.toFileKey(downloadUrl);
		final String apkFullPath = DIR_APP_APK + "/" + apkFilename;
		return apkFullPath;
	}
}
