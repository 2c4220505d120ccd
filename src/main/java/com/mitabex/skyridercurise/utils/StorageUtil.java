/*
 * Reports the bytes available on primary external storage, read afresh on each call, so a space
 * check sees the current state.
 */
package com.mitabex.skyridercurise.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space on external storage.
 */
public class StorageUtil {
    public static long getSdCardFreeBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
