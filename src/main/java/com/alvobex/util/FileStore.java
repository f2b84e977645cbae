package com.alvobex.util;

import android.content.Context;

import java.io.File;

/**
 * The app's files: one storage directory under the app's files, with the image and cache folders in it.
 */
public class FileStore {
    private static File storageDir;

    public static void init(Context context) {
        storageDir = context.getExternalFilesDir(null);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        storageDir.mkdirs();
    }

    public static String getDirectory() {
        return storageDir.getAbsolutePath() + "/";
    }
}
