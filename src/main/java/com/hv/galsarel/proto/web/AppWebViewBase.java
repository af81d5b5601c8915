/*
 * A WebView whose constructors apply a fixed settings profile: JavaScript, DOM storage, database
 * and app cache on, zoom by gesture without on-screen controls, a wide viewport, and a user agent
 * tagged with the app's name. The constructors call configureSettings through dynamic dispatch, so
 * a subclass override runs in its place and can call this version to extend it.
 */
package com.hv.galsarel.proto.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AppWebViewBase extends WebView {

    public AppWebViewBase(Context context) {
        super(context);

        configureSettings(context);
    }

    public AppWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureSettings(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("ObsoleteSdkInt")
    protected void configureSettings(Context context) {
        WebSettings ws = getSettings();
        String defaultUserAgent = ws.getUserAgentString();

        // The contains check keeps the suffix from being appended twice when the settings run more
        // than once on one view.
        ws.setUserAgentString(!defaultUserAgent.contains(" Galsarel/")
                ? defaultUserAgent + " Galsarel/3.0.4"
                : defaultUserAgent);

        int sdkInt = Build.VERSION.SDK_INT;

        ws.setMediaPlaybackRequiresUserGesture(true);

        // Mixed content mode is only set from Lollipop on; older levels keep the platform default.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDatabaseEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);

        ws.setAllowContentAccess(true);
        ws.setAllowFileAccess(true);
        // Content and file access are allowed, but pages loaded from file URLs get no access to
        // other files or to other origins.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setDefaultTextEncodingName("utf-8");

        ws.setGeolocationEnabled(true);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setSupportMultipleWindows(false);

        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        // The geolocation database path is set only below Android N.
        if (sdkInt < Build.VERSION_CODES.N) {
            ws.setGeolocationDatabasePath(getContext().getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Null or empty input leaves the current user agent unchanged; any other value replaces it
     * entirely, including the appended app suffix.
     */
    public void setUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            getSettings().setUserAgentString(userAgent);
        }
    }
}
