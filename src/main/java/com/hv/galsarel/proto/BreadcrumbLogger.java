/*
 * Sends breadcrumbs to Bugsnag after copying the caller's metadata into a new ordered map and
 * appending the current device time in milliseconds; logBreadcrumb is the LOG-type shortcut.
 */
package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;

import java.util.LinkedHashMap;
import java.util.Map;

public class BreadcrumbLogger {
    public static void leaveBreadcrumb(String message, BreadcrumbType type, @Nullable Map<String, String> metadata) {
        Map<String, String> finalMetadata = new LinkedHashMap<>();
        if (metadata != null) finalMetadata.putAll(metadata);
        // Added after the caller's entries, so it replaces any caller value stored under "Device
        // Time".
        finalMetadata.put("Device Time", "" + System.currentTimeMillis());
        Bugsnag.leaveBreadcrumb(message, type, finalMetadata);
    }

    public static void logBreadcrumb(String message, @Nullable Map<String, String> metadata) {
        leaveBreadcrumb(message, BreadcrumbType.LOG, metadata);
    }
}
