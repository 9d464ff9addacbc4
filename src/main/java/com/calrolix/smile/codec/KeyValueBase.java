/*
 * A static string store over one private SharedPreferences file. init must run before getString or
 * putString, since both read the context it stores.
 */
package com.calrolix.smile.codec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the push client, kept in its own SharedPreferences file.
 */
public class KeyValueBase {

    private static final String PREFS_NAME = "smile_preferences";

    private static Context context;

    public static void init(Context context) {
        KeyValueBase.context = context.getApplicationContext();
    }

    public static String getString(String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when putString returns.
        editor.commit();
    }
}
