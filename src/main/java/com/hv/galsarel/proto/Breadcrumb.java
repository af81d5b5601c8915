/*
 * Static helpers that send a breadcrumb message with string metadata to g.a, after adding a Device
 * Time entry holding the current epoch milliseconds. A call sends nothing when the no-argument
 * g.a() throws IllegalStateException.
 */
package com.hv.galsarel.proto;

import android.support.annotation.Nullable;

import com.a.a.e;
import com.a.a.g;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"all", "SameParameterValue"})
public class Breadcrumb {

    private final static String KEY_TIMESTAMP = "Device Time";

    // Returns true only when g.a() finishes without IllegalStateException; any other exception
    // propagates to the caller.
    private static boolean isBugSnagInit() {
        boolean isInit = false;
        try {
            g.a();
            isInit = true;
        } catch (IllegalStateException ignore) {
        }
        return isInit;
    }

    public static void log(String message, e type, @Nullable Map<String, String> metadata) {

        Map<String, String> infoData = new LinkedHashMap<>();
        if (metadata != null) {
            infoData.putAll(metadata);
        }

        long currentMillis = System.currentTimeMillis();

        // Device Time is put after the caller's metadata, so it overrides any caller entry under
        // that key.
        infoData.put(KEY_TIMESTAMP, currentMillis + "");

        if (isBugSnagInit()) {
            g.a(message, type, infoData);
        }

    }

    // Same as the three-argument form, with e.LOG as the type.
    public static void log(String message, @Nullable Map<String, String> metadata) {
        log(message, e.LOG, metadata);
    }

    // Varargs are read as key, value pairs, so a repeated key keeps its last value. An odd count,
    // for example three strings, drops them all, and only Device Time is sent.
    public static void log(String message, @Nullable String... metadata) {

        Map<String, String> infoData = new LinkedHashMap<>();
        if (metadata != null && metadata.length % 2 == 0) {
            for (int i = 0; i < metadata.length; i += 2) {
                infoData.put(metadata[i], metadata[i + 1]);
            }
        }

        long currentMillis = System.currentTimeMillis();

        infoData.put(KEY_TIMESTAMP, currentMillis + "");

        if (isBugSnagInit()) {
            g.a(message, e.LOG, infoData);
        }
    }
}
