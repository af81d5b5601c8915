/*
 * Carries the details of an API call that ended in an exception: HTTP code, body text, request and
 * response headers, URL, network state, station data and extra strings. It exposes them through
 * the ApiResponseInfo getters. Each field is public, nullable and starts as null. Callers fill
 * only the ones they have through setters that return this, so they chain, e.g. new
 * ApiResponseException(cause).setCode(503).setUrl(url).
 */
package com.hv.galsarel.data.api.proto;

import android.content.ContentValues;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class ApiResponseException extends Exception implements ApiResponseInfo {
    @Nullable
    public Integer code;
    @Nullable
    public String content;
    @Nullable
    public String errorUUID;
    @Nullable
    public NetworkInfo networkInfo;
    @Nullable
    public Map<String, List<String>> requestHeaders;
    @Nullable
    public Map<String, List<String>> responseHeaders;
    @Nullable
    public ContentValues stationInfo;
    @Nullable
    public String url;
    @Nullable
    public String[] extra;

    /**
     * Keeps the given throwable as the cause; every detail field stays null until a setter fills
     * it.
     */
    public ApiResponseException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates the exception with no cause, so it carries only what the setters add.
     */
    public ApiResponseException() {
        super();
    }

    @Override
    @Nullable
    public String getErrorUUID() {
        return errorUUID;
    }

    @Override
    @Nullable
    public String getContent() {
        return content;
    }

    @Nullable
    @Override
    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Nullable
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    @Nullable
    @Override
    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    @Nullable
    @Override
    public Integer getCode() {
        return code;
    }

    @Nullable
    @Override
    public String getUrl() {
        return url;
    }

    @Nullable
    @Override
    public ContentValues getStationInfo() {
        return stationInfo;
    }

    @Nullable
    @Override
    public String[] getExtra() {
        return extra;
    }

    /**
     * Still chainable like the other setters, and getErrorUUID returns whatever value this stores.
     */
    @Deprecated
    public ApiResponseException setErrorUUID(@Nullable String errorUUID) {
        this.errorUUID = errorUUID;
        return this;
    }

    public ApiResponseException setContent(@Nullable String content) {
        this.content = content;
        return this;
    }

    public ApiResponseException setNetworkInfo(@Nullable NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
        return this;
    }

    public ApiResponseException setResponseHeaders(@Nullable Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
        return this;
    }

    public ApiResponseException setRequestHeaders(@Nullable Map<String, List<String>> requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    /**
     * Boxed Integer, so null stays distinct from every numeric code, including 0.
     */
    public ApiResponseException setCode(@Nullable Integer code) {
        this.code = code;
        return this;
    }

    public ApiResponseException setUrl(@Nullable String url) {
        this.url = url;
        return this;
    }

    public ApiResponseException setStationInfo(@Nullable ContentValues stationInfo) {
        this.stationInfo = stationInfo;
        return this;
    }

    public ApiResponseException setExtra(@Nullable String[] extra) {
        this.extra = extra;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Because getSimpleName is used, the cause and all stored fields are left out of this
        // string; read them through the getters instead.
        return this.getClass().getSimpleName();
    }
}
