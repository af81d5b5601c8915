/*
 * Shows one native express ad row in a list, with a themed loading label drawn over it until the
 * ad loads or fails. Callers first set a size variant, which creates an ad view if none exists, or
 * hand in an existing ad view. They then call setupAd to size, configure and load the ad, or to
 * tear it down. retryAdIfNeeded reloads an ad that has neither loaded nor is loading. adView,
 * adEnabled and adLoaded are shared across these calls, so setAdSizeVariant or setAdView must run
 * before setupAd(true).
 */
package com.hv.galsarel.proto.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hv.galsarel.R;
import app.theme.ThemeHelper;
import com.hv.galsarel.proto.ads.AdManager;

public class NativeExpressAdListView extends RelativeLayout {

    /**
     * Created lazily in setAdSizeVariant or swapped in by setAdView. When reused it may already
     * hold a size, which setupAd uses to tell fresh views from configured ones.
     */
    private NativeExpressAdView adView;
    private TextView loadingView;
    private AdListener adListener;

    /**
     * Variants 2 and 3 give a 100 dp row and any other value gives 150 dp. Variant 3 also takes
     * its width from the grid spacing.
     */
    private int adSizeVariant = 1;
    private boolean adEnabled = false;
    /**
     * Set only in the listener's onAdLoaded and never reset here, so retryAdIfNeeded stops
     * retrying after the first successful load.
     */
    private boolean adLoaded = false;

    public NativeExpressAdListView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeExpressAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeExpressAdListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeExpressAdListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        // Converts dp to pixels, e.g. 150 dp at density 2 gives 300 px. The variant is still its
        // default of 1 here, so setAdSizeVariant resizes the label later.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (getSizeByVariant() * getResources().getDisplayMetrics().density));

        loadingView = new TextView(context);
        loadingView.setLayoutParams(layoutParams);
        loadingView.setText(R.string.label_loading_ad);
        loadingView.setGravity(Gravity.CENTER);

        loadingView.setTextColor(ContextCompat.getColor(context, ThemeHelper.resolveThemeColorRes(context, R.attr.theme_text)));
        loadingView.setBackgroundColor(ContextCompat.getColor(context, ThemeHelper.resolveThemeColorRes(context, R.attr.theme_item_bg)));
        addView(loadingView);

        // One listener is shared by every ad view attached to this row, so a swapped-in view
        // drives the same label.
        adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure hides the label without setting adLoaded, which leaves the row open to
                // retryAdIfNeeded.
                super.onAdFailedToLoad(errorCode);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        };
    }

    private int getSizeByVariant() {
        int height = 150;
        switch (adSizeVariant) {
            case 2:
                height = 100;
                break;
            case 3:
                height = 100;
                break;
        }
        return height;
    }

    public void setAdSizeVariant(int sizeVariant) {
        adSizeVariant = sizeVariant;
        if (loadingView != null) {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (getSizeByVariant() * getResources().getDisplayMetrics().density));
            loadingView.setLayoutParams(layoutParams);
        }
        // An existing ad view is kept, so a later variant change does not recreate one that is
        // already configured.
        if (adView == null) {
            adView = new NativeExpressAdView(getContext());
            adView.setAdListener(adListener);
        }
    }

    public boolean hasAdView() {
        // True only when the ad view exists and is attached to some parent, not necessarily this
        // one.
        return adView != null && adView.getParent() != null;
    }

    public void setAdView(NativeExpressAdView nativeExpressAdView) {
        if (adView != null) {
            // The old view is unhooked and detached so its callbacks no longer touch this row's
            // label.
            adView.setAdListener(null);
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
        adView = nativeExpressAdView;
        adView.setAdListener(adListener);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void setupAd(boolean adEnabled) {
        this.adEnabled = adEnabled;
        if (this.adEnabled) {
            if (AdManager.isAdsEnabled()) {
                // A null ad size marks a fresh view, which is sized, given a unit id, attached and
                // loaded. Otherwise the view is only moved here, and the label follows its loading
                // state.
                if (adView.getAdSize() == null) {

                    AdSize adSize;
                    float density = getResources().getDisplayMetrics().density;

                    if (adSizeVariant == 3) {
                        int width = getResources().getDisplayMetrics().widthPixels
                                - getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * 2;

                        // Width in dp is the screen width minus grid spacing on both sides, e.g.
                        // 1080 px minus 2 × 12 px at density 3 gives 352 dp.
                        adSize = new AdSize((int) (width / density), getSizeByVariant());
                    } else {
                        int width = getResources().getDisplayMetrics().widthPixels
                                - getResources().getDimensionPixelSize(R.dimen.activity_settings_padding_horizontal) * 2
                                - getResources().getDimensionPixelSize(R.dimen.list_item_left_right_border_size) * 2;

                        adSize = new AdSize((int) (width / density), getSizeByVariant());
                    }
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(AdManager.getAdUnitId(adSizeVariant, !ThemeHelper.isDarkTheme(getContext())));

                    // Index 0 places the ad before the label, which was added first, so the label
                    // draws on top.
                    addView(adView, 0);
                    adView.loadAd(AdManager.createAdRequest());
                } else {
                    // Detaching from any previous parent first keeps addView from rejecting a view
                    // that already has one.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    addView(adView, 0);
                    if (adView.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            loadingView.setVisibility(View.GONE);
            removeView(adView);
            adView = null;
            // Once the ad is removed the label is child 0, so any child at index 1 is extra and is
            // dropped.
            if (getChildCount() > 1) {
                removeViewAt(1);
            }
        }
    }

    public void retryAdIfNeeded() {
        if (adEnabled && AdManager.isAdsEnabled() && !adView.isLoading() && !adLoaded) {
            // Captured before setupAd, because setupAd loads a fresh view itself; only a view that
            // was already sized needs the explicit load below.
            boolean configured = adView.getAdSize() != null;
            setupAd(true);
            if (configured) {
                loadingView.setVisibility(View.VISIBLE);
                adView.loadAd(AdManager.createAdRequest());
            }
        }
    }
}
