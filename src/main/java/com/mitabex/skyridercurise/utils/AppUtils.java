/*
 * Turns a folder name under the app's external files folder into an absolute path. It returns null
 * when storage is not available or a folder cannot be made.
 */
package com.mitabex.skyridercurise.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app on external storage.
 */
public class AppUtils {
    /**
     * The app's folder of that name on external storage. Its parent folders are made here; the
     * folder itself only when create is true.
     */
    public static String getAppStoragePath(Context context, String dirName, boolean create) {
        File root = context.getExternalFilesDir(null);
        if (root == null) return null;
        // dirName may hold slashes: for "a/b", a is made here and b only when create is true.
        File dir = new File(root, dirName);
        File parent = dir.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return null;
        // mkdir is enough, because the parent exists by now. With create false, the path is
        // returned even if the folder does not exist.
        if (create && !dir.exists() && !dir.mkdir()) return null;
        return dir.getAbsolutePath();
    }
}
