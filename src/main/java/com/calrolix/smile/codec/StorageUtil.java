package com.calrolix.smile.codec;

import android.content.Context;

import java.io.File;

/**
 * External storage of the push client.
 */
public final class StorageUtil {

    /** Makes sure the app's external files directory exists (when external storage is there). */
    public static void createExternalDirs(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            // The result of mkdirs is ignored; a directory that already exists is fine.
            dir.mkdirs();
        }
    }
}
