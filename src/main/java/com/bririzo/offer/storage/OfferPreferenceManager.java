/*
 * Gives named, typed accessors over OfferPreferenceHelper for the settings the offer component
 * keeps: account uid and password, the phone_imei string, the point balance, fetch times of three
 * app lists, receiver-registration flags, theme color, channel, app id, a resend file path and a
 * queue of pending user actions. Every key here is stored in config_preferences, so
 * clearAllSharedPreferences erases all of them. Readers return a fixed default when a key was
 * never written, mostly 0, "" or false.
 */
package com.bririzo.offer.storage;

/**
 * Preference 管理器
 * 
 */
public class OfferPreferenceManager extends OfferPreferenceHelper {

    public static void setUid(int value) {
        commitInt("uid", value);
    }

    /**
     * 0 means no account is stored; RequestHelp.registDevice writes a uid only when the server
     * returns one above 0.
     */
    public static int getUid() {
        return getInt("uid", 0);
    }

    public static void setHotAppListFetchTime(long value) {
        commitLong("HOT_APPLIST_FETCH_TIME", value);
    }

    public static void setPassWd(String value) {
        commitString("pass_wd", value);
    }

    public static String getPassWd() {
        // An empty string means no password is stored; registDevice only stores a non-empty one.
        return getString("pass_wd", "");
    }

    public static String getPhoneImei() {
        return getString("phone_imei", "");
    }

    public static void setRegistInstallReceiver(boolean value) {
        commitBoolean("is_regist_install_receiver", value);
    }
    
    public static boolean isInitInstall() {
        return getBoolean("IS_INIT_INSTALL", false);
    }

    public static void setInitInstall() {
        // Only ever sets the flag to true; within this class it returns to false only through
        // clearAllSharedPreferences.
        commitBoolean("IS_INIT_INSTALL", true);
    }
    public static void setCurrentPoint(int value) {
        commitInt("current_point", value);
    }

    public static int getCurrentPoint() {
        // Holds the last point total taken from a server reply; RequestHelp overwrites it after
        // point fetches, spends and accepted install reports.
        return getInt("current_point", 0);
    }

    public static void setGameAppListFetchTime(long value) {
        commitLong("GAME_APPLIST_FETCH_TIME", value);
    }

    public static void setPhoneImei(String value) {
        commitString("phone_imei", value);
    }
    
    public static void setRegistConnectChangeReceiver(boolean value) {
        commitBoolean("is_regist_connect_change_receiver", value);
    }

    public static void setOfferThemeColor(int color) {
        commitInt("offer_theme_color_0x", color);
    }

    public static int getOfferThemeColor() {
        // Returns the given default until setOfferThemeColor has stored a value.
        return getInt("offer_theme_color_0x", 0xBBC84B);
    }

    public static void setBoutiqueAppListFetchTime(long value) {
        commitLong("BOUTIQUE_APPLIST_FETCH_TIME", value);
    }
    
    public static void setOfferAppId(String value) {
        commitString("offer_app_id", value);
    }
    
    public static void setNeedRefreshCurrentPoint(boolean value) {
        // RequestHelp sets this to true after an install report changes the stored point total.
        commitBoolean("need_refresh_current_point_status", value);
    }
    
    public static boolean isRegistInstallReceiver() {
        return OfferPreferenceManager.getBoolean("is_regist_install_receiver", false);
    }
    
    public static void setOfferChannel(String value) {
        commitString("offer_channel", value);
    }
    
    public static boolean isRegistConnectChangeReceiver() {
        return getBoolean("is_regist_connect_change_receiver", false);
    }
    
    public static String getOfferAppId() {
        return getString("offer_app_id", "");
    }
    
    public static long getHotAppListFetchTime() {
        // An unset fetch time reads as the current moment rather than 0; the game and boutique
        // getters below follow the same rule.
        return getLong("HOT_APPLIST_FETCH_TIME", System.currentTimeMillis());
    }

    public static long getGameAppListFetchTime() {
        return getLong("GAME_APPLIST_FETCH_TIME", System.currentTimeMillis());
    }

    public static long getBoutiqueAppListFetchTime() {
        return getLong("BOUTIQUE_APPLIST_FETCH_TIME", System.currentTimeMillis());
    }
    
    public static void setResendFilePath(String value) {
        commitString("resend_file_path", value);
    }
    
    public static boolean isNeedRefreshCurrentPoint() {
        return getBoolean("need_refresh_current_point_status", false);
    }
    
    public static void setAppPackageName(String value) {
        commitString("app_package_name",  value);
    }
    
    public static String getAppPackageName() {
        return getString("app_package_name", "");
    }
    
    public static String getResendFilePath() {
        // Empty until set; RequestHelp.reportAppInstall caches a failed install report only when
        // this path is non-empty and the file exists.
        return getString("resend_file_path", "");
    }
    
    /* 是否保存缓存数据 */
    public static final String SAVE_CACHE_DATA_STATUS = "save_cache_data_status";
    
    public static boolean isSaveCacheData() {
        return getBoolean(SAVE_CACHE_DATA_STATUS , false);
    }

    public static void setSaveCacheData() {
        commitBoolean(SAVE_CACHE_DATA_STATUS, true);
    }
    
    public static final String KEY_STATUS_VIBRA = "KEY_STATUS_VIBRA";
    public static void setUserActionInfo(String value) {
        // Holds pending user actions as a JSON array string; RequestHelp.reportUserAction reads,
        // extends and rewrites it, and stores "" once the server accepts the batch.
        commitString("user_action_info",  value);
    }
    
    public static String getUserActionInfo() {
        return getString("user_action_info", "");
}
}
