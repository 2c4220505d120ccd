/*
 * Hands file paths to the system media scanner through a Context until release drops it. After
 * that, scanFile does nothing. Both methods are synchronized, so a scan never runs with a context
 * that is being released.
 */
package com.mitabex.skyridercurise.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner of new files.
 */
public class ScanFilesHelper {
    private Context context;

    public ScanFilesHelper(Context context) {
        this.context = context;
    }

    public synchronized void scanFile(String path) {
        if (context == null) return;
        // The null MIME types let the scanner infer the type from the extension, and the null
        // callback means no notice when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public synchronized void release() {
        context = null;
    }
}
