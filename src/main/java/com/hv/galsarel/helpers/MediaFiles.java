package com.hv.galsarel.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Files the app writes to shared storage (the developer screen's database export).
 */
public final class MediaFiles {

    private MediaFiles() {
    }

    /**
     * Hands a written file to the media scanner, so that it shows up where other apps and a
     * connected computer look for files.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
