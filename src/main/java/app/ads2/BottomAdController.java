package app.ads2;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.ads.AdViewContainer;

/**
 * The bottom banner of a screen that has one (settings, editors): its container shows while ads
 * may be shown there, and the AdViewContainer in it builds and loads the banner for the screen's
 * ad position, pausing and resuming it with the screen.
 */
public class BottomAdController {

    private final Activity activity;
    @Nullable
    private final View adContainer;
    private final int activityTheme;
    private final int adPosition;
    @Nullable
    private AdViewContainer adViewContainer;
    @Nullable
    private View rootView;
    private boolean visible;

    public BottomAdController(@NonNull Activity activity, @Nullable View adContainer, int activityTheme, int adPosition) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.activityTheme = activityTheme;
        this.adPosition = adPosition;
    }

    public void setAdViewContainer(@Nullable AdViewContainer adViewContainer) {
        this.adViewContainer = adViewContainer;
        if (adViewContainer != null) {
            adViewContainer.setActivity(activity);
            adViewContainer.setBannerAdType(adPosition);
            adViewContainer.setBackgroundStyle();
        }
    }

    public void setRootView(@Nullable View rootView) {
        this.rootView = rootView;
    }

    /**
     * Shows or hides the banner; shown, the container sets its ad up (a changed config rebuilds it).
     */
    public void updateVisibility(boolean show, @NonNull String source) {
        visible = show;
        if (adContainer != null) {
            adContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show && adViewContainer != null) {
            adViewContainer.setupAd();
        }
    }

    /**
     * The screen's first frame is drawn: a banner that is shown and not loaded yet is requested.
     */
    public void onClearFrame(boolean drawn) {
        if (drawn && visible && adViewContainer != null) {
            adViewContainer.refreshOnShow();
        }
    }

    public void onResume(boolean show) {
        updateVisibility(show, "onResume");
        if (adViewContainer != null) {
            adViewContainer.resumeBanner();
        }
    }

    public void onPause() {
        if (adViewContainer != null) {
            adViewContainer.pauseBanner();
        }
    }

    public void onDestroy() {
        if (adViewContainer != null) {
            adViewContainer.destroyAds();
        }
    }
}
