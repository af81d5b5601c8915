/*
 * Read-only view of an API response's details: status code, body, headers, URL, network info,
 * station data and extra strings. Every getter may return null, so callers must check each value
 * before use.
 */
package com.hv.galsarel.data.api.proto;

import android.content.ContentValues;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public interface ApiResponseInfo {
    @Nullable
    Integer getCode();

    @Nullable
    String getContent();

    @Deprecated
    @Nullable
    String getErrorUUID();

    @Nullable
    String[] getExtra();

    @Nullable
    NetworkInfo getNetworkInfo();

    @Nullable
    Map<String, List<String>> getRequestHeaders();

    @Nullable
    Map<String, List<String>> getResponseHeaders();

    @Nullable
    ContentValues getStationInfo();

    @Nullable
    String getUrl();
}
