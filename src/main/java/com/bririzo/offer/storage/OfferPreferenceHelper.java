/*
 * Wraps two private SharedPreferences files, "config_preferences" and "application_preferences",
 * behind static typed getters and setters, so callers read and write values by key without holding
 * a Context. Every method except init reads the static context field, so init must run first;
 * until then each call throws NullPointerException. Each commit method opens an editor, writes one
 * key and calls commit. The App variants use the second file, while clearAllSharedPreferences
 * empties only the first.
 */
package com.bririzo.offer.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Shared Preference 存取管理
 * 
 */
public class OfferPreferenceHelper {

   /**
    * Set only by init and read by every other method; it stays null until init runs.
    */
   private static Context context;

    /**
     * A later call replaces the stored Context for all following reads and writes.
     */
    public static void init(Context context) {
       OfferPreferenceHelper.context=context; 
    }

    public static void commitBoolean(String key, boolean value) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; the file is looked
        // up again on each call rather than kept in a field.
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        editor.commit();
    }

    public static void commitInt(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void commitLong(String key, long value) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void commitString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        return settings.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        return settings.getInt(key, defValue);
    }

    /**
     * Boxes the stored long into a Long; a caller assigning it to a primitive long unboxes it
     * again.
     */
    public static Long getLong(String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        return settings.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        return settings.getString(key, defValue);
    }
    
    /**
     * Same pattern on application_preferences; its keys are separate from the config file, so one
     * key name can hold different values in each.
     */
    public static void commitAppBoolean(String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void commitAppInt(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void commitAppLong(String key, long value) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void commitAppString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean getAppBoolean(String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        return settings.getBoolean(key, defValue);
    }

    public static int getAppInt(String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        return settings.getInt(key, defValue);
    }

    public static Long getAppLong(String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        return Long.valueOf(settings.getLong(key, defValue));
    }

    public static String getAppString(String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("application_preferences", 0);
        return settings.getString(key, defValue);
    }
    
    /**
     * Clears only config_preferences, which holds every key OfferPreferenceManager uses;
     * application_preferences keeps its values.
     */
    public static void clearAllSharedPreferences() {
        SharedPreferences settings = context.getSharedPreferences("config_preferences", 0);
        Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
}
