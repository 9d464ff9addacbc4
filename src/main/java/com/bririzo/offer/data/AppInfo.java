/*
 * Models one offered app and builds lists of them from a server response. parseAppList reads the
 * response's "values" array and hands each element to parseAppInfo, which copies fields using the
 * JSON key names held in the static String fields. Those key fields are not final, so changing one
 * changes what every later parse reads. typeName and cacheFileKey map the three TYPE_ constants to
 * a display label and a key string. findAppIdByPackage looks up an id by package name in a parsed
 * list.
 */
package com.bririzo.offer.data;

import com.bririzo.offer.utils.Logger;
import com.bririzo.offer.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用
 * 
 *
 */
public class AppInfo implements Serializable {

	public static final String TABLE_NAME = "appInfo";
	public int appId;
	public String appName;
	
	public String appText;
	public String appIcon;
	public int appPoint; // 积分数
	public String description;
	public String version;
	public int filesize;
	
	public int appType;
	public long modifyDate;
	public String[] imageIds;
	public String appPackage;
	public String action;
	public String url;
	/**
	 * The parser reads neither state nor completeSize, so both stay 0 on parsed entries, even
	 * though APP_STATE and APP_COMPLETE_SIZE keys exist.
	 */
	public int state;
	public int completeSize;
	
	public static final int TYPE_TODAY_HOT_APP = 0;		// 今日热门类
	public static final int TYPE_BOUTIQUE_APP = 1;		// 精品应用类
	public static final int TYPE_NEW_GAME_APP = 2;		// 新潮游戏类
	
	public static final int TYPE_INSTALL_FROM_AD = 1; 		// 广告安装
	public static final int TYPE_INSTALL_FROM_USER = 2;		// 用户自安装
	
	public final static String TAG = AppInfo.class.getSimpleName();
	
	public static String APP_ID = "ad_id";
	public static String APP_NAME = "ad_name";
	public static String APP_TEXT = "ad_text";
	public static String APP_ICON = "ad_icon";
	public static String APP_POINT = "ad_point";
	public static String APP_DESC = "description";
	public static String APP_SIZE = "file_size";
	public static String APP_ACTION = "action";
	public static String APP_TYPE = "ad_type";
	public static String APP_VERSION = "version";
	public static String IMAGE_IDS = "ad_images";
	public static String PACKAGE_NAME = "ad_package";
	public static String MODIFY_DATE = "modify_date";
	public static String APP_URL = "down_url";
	public static String APP_STATE = "state";
    public static String APP_COMPLETE_SIZE = "complete_size";

	public final int getAppId() {
		return appId;
	}

	@Override
	public String toString() {
		return "AppInfo - appId:" + this.appId + ",appName:" + this.appName
				+ ",appText:" + this.appText + ",appIcon: " + this.appIcon
				+ ",appPoint:" + this.appPoint + ",description:"
				+ this.description + ",version:" + this.version + ",filesize:"
				+ this.filesize + ",appType:" + this.appType + ",modifyDate:"
				+ this.modifyDate + ",imageIds:" + this.imageIds
				+ ",appPackage:" + this.appPackage + ",action:" + this.action
				+ ", url:" + this.url + ", state: " + this.state
				+ ", completeSize" + this.completeSize;
	}

	/**
	 * 将JSONArray解析成对象的列表
	 * 
	 * @param appInfoJson
	 */
	public static ArrayList parseAppList(String appInfoJson) {
		// The result is never null. An empty input, malformed JSON (only the JSONObject
		// constructor can throw here) or a missing "values" array all give an empty list.
		ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();

		if (!StringUtils.isEmpty(appInfoJson)) {

			JSONArray appInfoJsonArray;
			try {
				JSONObject appInfoJsonObj = new JSONObject(
						appInfoJson);
				appInfoJsonArray = appInfoJsonObj
						.optJSONArray("values");

				if (appInfoJsonArray != null) {
					for (int idx = 0; idx < appInfoJsonArray.length(); idx++) {
						JSONObject jsonObj = null;
						// optJSONObject gives null for an element that is not an object.
						// parseAppInfo then returns a default entry with appId 0, and that entry
						// is still added. For example, "values":[{...},5] yields two entries, so
						// the list length always equals the array length.
						jsonObj = appInfoJsonArray.optJSONObject(idx);
						AppInfo appinfo = new AppInfo();
						appinfo = AppInfo.parseAppInfo(jsonObj);
						appInfoList.add(appinfo);
					}
				} else {
					Logger.warn(TAG,
							"appInfoJsonArray is null,json content is:"
									+ appInfoJson);
				}

			} catch (JSONException e) {
				Logger.error(TAG, "parse get app info response fail: "+  e);
			}

		}

		return appInfoList;
	}

	private static AppInfo parseAppInfo(JSONObject appinfoObj) {
		AppInfo appinfo = new AppInfo();

		if (appinfoObj != null) {
			// Missing keys do not fail: optInt and optLong give 0, and optString gives "".
			appinfo.appId = appinfoObj.optInt(AppInfo.APP_ID);
			appinfo.appName = appinfoObj.optString(AppInfo.APP_NAME);
			appinfo.appText = appinfoObj.optString(AppInfo.APP_TEXT);
			appinfo.appIcon = appinfoObj.optString(AppInfo.APP_ICON);
			appinfo.description = appinfoObj.optString(AppInfo.APP_DESC);
			appinfo.version = appinfoObj.optString(AppInfo.APP_VERSION);

			JSONArray jsonImageArray = appinfoObj.optJSONArray(AppInfo.IMAGE_IDS);
			// imageIds is never null: it has length 0 when "ad_images" is absent. A slot whose
			// getString throws is left null while the other slots are still filled.
			appinfo.imageIds = new String[jsonImageArray == null ? 0 : jsonImageArray.length()];
			if (jsonImageArray != null && jsonImageArray.length() > 0) {

				for (int idx = 0; idx < jsonImageArray.length(); idx++) {
					try {
						appinfo.imageIds[idx] = jsonImageArray.getString(idx);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// This warning also fires when the array is present but empty.
				Logger.warn(TAG, "app info image ids json data exception");
			}

			appinfo.appPackage = appinfoObj.optString(AppInfo.PACKAGE_NAME);
			appinfo.action = appinfoObj.optString(AppInfo.APP_ACTION);
			appinfo.url = appinfoObj.optString(AppInfo.APP_URL);
			appinfo.appType = appinfoObj.optInt(AppInfo.APP_TYPE);
			appinfo.appPoint = appinfoObj.optInt(AppInfo.APP_POINT);
			appinfo.filesize = appinfoObj.optInt(AppInfo.APP_SIZE);
			appinfo.modifyDate = appinfoObj.optLong(AppInfo.MODIFY_DATE);
		}

		return appinfo;
	}

	/**
	 * Returns the label for TYPE_TODAY_HOT_APP, TYPE_BOUTIQUE_APP or TYPE_NEW_GAME_APP. Any other
	 * value, for example 3, falls through the empty default and returns "".
	 */
	public static String typeName(int type) {
		String name = "";
		switch (type) {
		case TYPE_TODAY_HOT_APP:
			name = "今日热门";
			break;
		case TYPE_BOUTIQUE_APP:
			name = "精品应用";
			break;
		case TYPE_NEW_GAME_APP:
			name = "新潮游戏";
			break;
		default:
		}
		return name;
	}
	
	/**
	 * Each of the three types gets its own key, so their data never shares a key. An unknown type
	 * gets "", and callers receive that value unchanged.
	 */
	public static String cacheFileKey(int type) {
		String cacheKey = "";
		switch (type) {
		case TYPE_TODAY_HOT_APP:
			cacheKey = "today_hot_json";
			break;
		case TYPE_BOUTIQUE_APP:
			cacheKey = "boutique_json";
			break;
		case TYPE_NEW_GAME_APP:
			cacheKey = "new_game_json";
			break;

		default:
		}
		return cacheKey;
	}
	
	/**
	 * Returns 0 for a null or empty list, an empty package name, or no match. The comparison
	 * ignores case, and with duplicate packages the first entry wins. Because parsed entries can
	 * also have appId 0, a result of 0 does not prove the package is absent.
	 */
	public static int findAppIdByPackage(ArrayList appInfoList, String appPackageName) {
		if (appInfoList == null || appInfoList.size() <= 0)
			return 0;
		if (StringUtils.isEmpty(appPackageName))
			return 0;
		Iterator ite = appInfoList.iterator();
		while (ite.hasNext()) {
			AppInfo appInfo = (AppInfo) ite.next();
			// appPackage is null for an entry parsed from a non-object element; it never matches.
			if (appPackageName.equalsIgnoreCase(appInfo.appPackage)) {
				return appInfo.appId;
			}
		}
		return 0;
	}
}
