/*
 * Base activity that owns an optional bottom ad controller and keeps it in step with the activity
 * lifecycle and billing state. Subclasses supply getAdPosition and call initBottomAd to create the
 * controller; until then every lifecycle and billing hook skips the ad. On resume and on each
 * billing event, the controller is told whether the ad should be visible, as worked out by
 * shouldShowBottomAd from preferences and the ad-free state.
 */
package com.hv.galsarel.proto.activity;

import app.ads2.BottomAdController;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.prefs.Prefs;

public abstract class ActivityWithBottomAd extends ActivityThemed {

    private BottomAdController bottomAdController;

    public abstract int getAdPosition();

    /**
     * The theme mode the bottom ad is drawn for; settings screens use 1.
     */
    public int getThemeMode() {
        return 0;
    }

    /**
     * Every condition must hold: terms accepted, ads initialized, the position switch on, no
     * temporary disable and no ad-free status. Example: position 3 with the player banner switch
     * off gives false whatever the other checks say.
     */
    private boolean shouldShowBottomAd() {
        Prefs prefs = Prefs.getInstance(this);
        int pos = getAdPosition();
        // Position 2 (settings) and 3 (player) have their own switches, any other position is always visible
        boolean visible = pos == 2 ? prefs.isSettingsBannerEnabled()
                : pos != 3 || prefs.isAdsPlayerBannerEnabled();
        return prefs.isTermsAccepted()
                && prefs.isAdsInitDone()
                && visible
                && !prefs.isAdsBannerTemporarilyDisabled()
                && !isAdFree();
    }

    public void initBottomAd() {
        // Repeated calls keep the first controller, so the container views are looked up and wired
        // only once.
        if (bottomAdController != null) {
            return;
        }
        bottomAdController = new BottomAdController(
                this,
                findViewById(R.id.adContainer),
                getThemeMode(),
                getAdPosition()
        );
        bottomAdController.setAdViewContainer(findViewById(R.id.adViewContainer));
        bottomAdController.setRootView(findViewById(R.id.rootView));
    }

    @Override
    public void clearFrameCallback() {
        super.clearFrameCallback();
        if (bottomAdController != null) {
            bottomAdController.onClearFrame(true);
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause and resumed after its own resume.
        if (bottomAdController != null) {
            bottomAdController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bottomAdController != null) {
            bottomAdController.onResume(shouldShowBottomAd());
        }
    }

    @Override
    public void onDestroy() {
        if (bottomAdController != null) {
            bottomAdController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingReady() {
        super.onBillingReady();
        if (bottomAdController != null) {
            bottomAdController.updateVisibility(shouldShowBottomAd(), "onBillingReady");
        }
    }

    @Override
    public void onBillingRefresh() {
        super.onBillingRefresh();
        if (bottomAdController != null) {
            bottomAdController.updateVisibility(shouldShowBottomAd(), "onBillingRefresh");
        }
    }
}
