package com.hv.galsarel.proto.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adsupport.AdEventHandler;
import startup.StartupConfig;

/**
 * The dashboard's bottom banner: its container shows only while ads may be shown, and only once
 * the screen's first frame is drawn. The banner itself comes from the ads SDK, which this build
 * has only as a stand-in, so the container stays empty.
 */
public class AdsManager {
    private final Activity activity;
    private View adView;
    private View progressView;
    private AdEventHandler eventHandler;
    private boolean bannerVisible;
    private boolean uiReady;

    public AdsManager(Activity activity, View root, StartupConfig config) {
        this.activity = activity;
    }

    public void setAdView(View adView) {
        this.adView = adView;
        update();
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
        update();
    }

    public void setEventHandler(AdEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setBannerVisible(boolean visible, String source) {
        bannerVisible = visible;
        update();
        if (eventHandler != null && !visible) {
            eventHandler.onBannerFailed("hidden by " + source);
        }
    }

    public void setUiReady(boolean ready) {
        uiReady = ready;
        update();
    }

    public void onConfigRefresh(boolean canShowAds) {
        setBannerVisible(canShowAds, "config");
    }

    public void onResume(boolean canShowAds) {
        setBannerVisible(canShowAds, "resume");
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (adView instanceof ViewGroup) {
            ((ViewGroup) adView).removeAllViews();
        }
        adView = null;
        progressView = null;
    }

    private void update() {
        boolean show = bannerVisible && uiReady && !activity.isFinishing();
        if (adView != null) {
            adView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
