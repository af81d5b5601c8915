/*
 * Hosts the bottom ad slot, which shows a banner or native ad and, while none has loaded, an
 * optional promo placeholder image whose click opens the consent form or the premium screen.
 * setupAd is the entry point: it handles the placeholder for the consent state, reads the AdConfig
 * from prefs, rebuilds the children when that config changed, and starts a load. A failed banner
 * load falls back to further ad units from AdUnitResolver, replacing the AdView each time, for up
 * to three units before calling retryAd. The adLoaded, reloadPending and adLoadStarted flags are
 * shared by the listeners and the public refresh methods and decide whether another request or the
 * placeholder is needed. setupAd and getAdSizeInPx read the activity given to setActivity.
 */
package com.hv.galsarel.proto.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.prefs.Prefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.cover.ThreadUtils;

import consent.CmpManager;

import app.ads2.AdConfig;
import app.ads2.AdsManager;

import app.image.ImageLoader;

import logging2.Logger;

import util.log.LogHelper;

import ads.template.NativeAdTemplateView;

import app.theme.ThemeHelper;

import java.util.concurrent.ExecutorService;

public class AdViewContainer extends RelativeLayout {
    private final LogHelper.TagBuilder log = LogHelper.create("AdViewContainer");
    /**
     * Single-thread executor on which native ad loaders are built and started.
     */
    private final ExecutorService executor = ThreadUtils.createSingleExecutor("AdViewContainer Task");
    private NativeAdTemplateView nativeAdHolder;
    private AdView adView;
    /**
     * 1 after pauseBanner, 2 while running or for a freshly built AdView, 3 after destroyAds.
     * pause and resume compare against it, so the AdView only gets those calls on a change.
     */
    private int adViewState = 2;
    private Activity activity;
    private boolean adLoaded = false;
    /**
     * Selects which config AdConfig.fromPrefs reads.
     */
    private int bannerAdType = 1;
    private AdConfig adConfig;
    /**
     * Guards lazy creation and removal of placeholderView.
     */
    private final Object lock = new Object();
    /**
     * Set once a request was sent, so refreshOnShow does not send a second one.
     */
    private boolean adLoadStarted = false;
    /**
     * Set by refreshAd or retryAd while no ad is loaded; loadPromoImage shows the placeholder only
     * while it is true.
     */
    private boolean reloadPending = false;
    private View placeholderView;
    private ImageView placeholderImage;
    // 0 = image not loaded yet, 1 = loaded while the consent form is pending, 2 = loaded
    private int placeholderState = 0;
    /**
     * URL last handed to Picasso; a different URL forces a fresh image load.
     */
    private String lastAdUrl = null;

    public AdViewContainer(Context context) {
        super(context);
        initView(context);
    }

    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the placeholder once and appends it as the last child, so it draws above the ad
     * views, which are always inserted at index 0. If inflation throws, the exception is swallowed
     * and null is returned.
     */
    private View getPlaceholderView() {
        synchronized (lock) {
            if (placeholderView == null) {
                try {
                    placeholderView = LayoutInflater.from(getContext())
                            .inflate(R.layout.layout_banner_ad_placeholder, this, false);
                    placeholderImage = placeholderView.findViewById(R.id.noPersonalizedAdsPlaceholderImage);
                    // On the dashboard, a click opens the consent form when consent is supported,
                    // the provider is ready and consent is not given, and otherwise opens premium.
                    // Other billing activities always open premium, and other activities ignore
                    // the click.
                    placeholderView.setOnClickListener(__ -> {
                        if (activity instanceof DashBoardActivity) {
                            DashBoardActivity dashboard = (DashBoardActivity) activity;
                            CmpManager cmpManager = ((GalsarelApp) dashboard.getApplication()).getCmpManager();
                            if (cmpManager.isConsentSupported()
                                    && cmpManager.isProviderReady()
                                    && !cmpManager.isConsentGiven()) {
                                cmpManager.showCmpUi(dashboard, null);
                            }
                            else {
                                dashboard.showPremium("bottom_ad_placeholder", System.currentTimeMillis());
                            }
                        }
                        else if (activity instanceof ActivityBilling) {
                            ((ActivityBilling) activity).showPremium("bottom_ad_placeholder", System.currentTimeMillis());
                        }
                    });
                    addView(placeholderView);
                }
                catch (Exception ignore) {
                }
            }
            return placeholderView;
        }
    }

    private void loadAd() {
        loadPromoImage(false);
    }

    /**
     * Each early return removes the placeholder: no URL in prefs, mobile ads not initialized, no
     * pending reload, consent unsupported or consent already given. Since only refreshAd and
     * retryAd set reloadPending, the placeholder appears only after a failed load or a closed ad
     * with nothing loaded.
     */
    private void loadPromoImage(boolean fromWaitingCallback) {
        String placeholderUrl = Prefs.getInstance(getContext()).getConsentAdPlaceholderBottom();
        if (TextUtils.isEmpty(placeholderUrl)) {
            removePlaceholder();
            return;
        }

        if (!AdsManager.isMobileAdsInitialized()) {
            removePlaceholder();
            return;
        }

        if (!reloadPending) {
            removePlaceholder();
            return;
        }

        boolean isMainActivity = activity instanceof DashBoardActivity;
        CmpManager consentManager = CmpManager.getInstance();
        // True when the consent form could still be shown from this screen; it decides between
        // placeholder states 1 and 2.
        boolean waiting = isMainActivity
                && consentManager != null
                && consentManager.isConsentSupported()
                && consentManager.isProviderReady()
                && !consentManager.isConsentGiven();

        if (consentManager != null && !consentManager.isConsentSupported()) {
            removePlaceholder();
            return;
        }

        if (consentManager != null && consentManager.isConsentGiven()) {
            removePlaceholder();
            return;
        }

        View view = getPlaceholderView();

        // Example: with state 2, waiting true and the same URL, the state becomes 0, then 1, and
        // Picasso loads again. A later call with state 1 skips the load.
        if (waiting && placeholderState == 2) {
            placeholderState = 0;
        }

        if (lastAdUrl != null && !lastAdUrl.equals(placeholderUrl)) {
            placeholderState = 0;
        }

        if (placeholderState == 0) {
            if (waiting) {
                placeholderState = 1;
            }
            else {
                placeholderState = 2;
            }

            Picasso picasso = ImageLoader.get(view.getContext()).picasso();
            lastAdUrl = placeholderUrl;
            // Both callbacks are empty, so success and failure leave placeholderState as already
            // set.
            picasso.load(placeholderUrl).into(placeholderImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    /**
     * The width is the screen width in dp and the height is fixed at 50 dp; for example, 1080 px
     * at density 3.0 gives AdSize(360, 50).
     */
    private AdSize getLimitedHeightAdSize() {
        int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
        return new AdSize(screenWidth, 50);
    }

    /**
     * Resetting the state to 0 makes the next placeholder, which is inflated anew, load its image
     * again.
     */
    private synchronized void removePlaceholder() {
        synchronized (lock) {
            if (placeholderView != null) {
                removeView(placeholderView);
                placeholderView = null;
                placeholderState = 0;
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private AdSize getAdSize(Activity activity, AdConfig adConfig) {
        // Type 1 is the fixed banner. Type 2 and every other type use the 50 dp limited size when
        // the config is enabled; otherwise type 2 takes SMART_BANNER and the rest take an anchored
        // adaptive banner.
        switch (adConfig.getType()) {
            case 1:
                return AdSize.BANNER;
            case 2:
                if (adConfig.isEnabled()) {
                    return getLimitedHeightAdSize();
                }
                else {
                    return AdSize.SMART_BANNER;
                }
            default: {
                if (adConfig.isEnabled()) {
                    return getLimitedHeightAdSize();
                }
                else {
                    // Anchored adaptive banner, its width in dp taken from bottom_ad_max_width when set, else from the screen
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float widthPixels = outMetrics.widthPixels;
                    float density = outMetrics.density;

                    // getDimension returns pixels, so dividing by density gives dp: a 400 dp
                    // dimension at density 2.5 is 1000 px and gives adWidth 400.
                    float maxWidthPixels = activity.getResources().getDimension(R.dimen.bottom_ad_max_width);
                    int adWidth;
                    if (maxWidthPixels == 0) {
                        adWidth = (int) (widthPixels / density);
                    }
                    else {
                        adWidth = (int) (maxWidthPixels / density);
                    }

                    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                }
            }
        }
    }
    
    /**
     * Runs when an ad loads: drops the placeholder and the ad_view_bg background that
     * setBackgroundStyle set.
     */
    private void resetBackground() {
        removePlaceholder();
        try {
            setBackground(null);
        }
        catch (Exception ignore) {
        }
    }

    private void initView(Context context) {
        // Children cannot take focus, so the ad view does not pull focus away from the screen.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        setGravity(Gravity.CENTER_HORIZONTAL);

        setBackgroundStyle();
    }

    /**
     * Ads may load when no CmpManager exists or when it reports consent support; consent does not
     * have to be given.
     */
    private boolean isAdAllowed() {
        CmpManager consentManager = CmpManager.getInstance();
        return consentManager == null || consentManager.isConsentSupported();
    }

    public void setBackgroundStyle() {
        try {
            setBackgroundResource(R.drawable.ad_view_bg);
        }
        catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    @SuppressLint("SwitchIntDef")
    public int getAdSizeInPx() {
        // Falls back to a config read from prefs when setupAd has not stored one yet. A 50 dp
        // banner at density 2 gives 100 + 32 = 132 px; native adds twice the native padding to the
        // list size dimension. Both branches read the activity's resources.
        AdConfig adConfig = this.adConfig;
        if (adConfig == null) {
            adConfig = AdConfig.fromPrefs(getContext(), bannerAdType);
        }

        int portraitHeight;
        // Any placement other than native, banner included, takes the banner branch.
        switch (adConfig.getPlacement()) {
            case "banner":
            default: {
                AdSize adSize = getAdSize(activity, adConfig);
                portraitHeight = adSize.getHeightInPixels(activity);
                portraitHeight += (int) (16 * activity.getResources().getDisplayMetrics().density);
                break;
            }
            case "native": {
                portraitHeight = activity.getResources().getDimensionPixelSize(R.dimen.ad_native_list_size_2);
                portraitHeight += activity.getResources().getDimensionPixelSize(R.dimen.ad_native_padding) * 2;
                break;
            }
        }

        return portraitHeight;
    }

    /**
     * Clears adLoaded, so the refresh methods treat the slot as empty again.
     */
    public void destroyAds() {
        if (adView != null) {
            adView.destroy();
            adView = null;
            adViewState = 3;
        }
        if (nativeAdHolder != null) {
            nativeAdHolder.destroy();
            nativeAdHolder = null;
        }
        adLoaded = false;
    }

    /**
     * Sends a fresh request on the current AdView even if an ad is shown; reloadIfNeeded adds the
     * not-loaded check.
     */
    public void reloadAd() {
        if (adView != null) {
            adView.loadAd(AdsManager.createAdRequest(getContext()));
            adLoadStarted = true;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerAdType(int value) {
        this.bannerAdType = value;
    }

    /**
     * Runs when an ad is closed; retryAd does the same after failures. With an ad loaded it only
     * clears reloadPending; otherwise it marks a reload as pending and updates the placeholder.
     */
    public void refreshAd() {
        reloadPending = !adLoaded;
        if (!adLoaded) {
            loadPromoImage(true);
        }
    }

    public void retryAd() {
        reloadPending = !adLoaded;

        if (!adLoaded) {
            loadPromoImage(true);
        }
    }

    public void pauseBanner() {
        if (adView != null) {
            if (adViewState != 1) {
                adView.pause();
            }
            adViewState = 1;
        }
    }

    public void reloadIfNeeded() {
        if (adView != null && !adLoaded) {
            reloadAd();
        }
    }

    /**
     * The first request goes out only if none was sent and consent support allows it. While
     * nothing is loaded, the placeholder is also updated, and it stays hidden unless a reload is
     * pending.
     */
    public void refreshOnShow() {
        if (adView != null
                && !adLoaded
                && isAdAllowed()
                && !adLoadStarted) {
            adView.loadAd(AdsManager.createAdRequest(getContext()));
            adLoadStarted = true;
        }

        if (!adLoaded) {
            loadAd();
        }
    }

    public void resumeBanner() {
        if (adView != null) {
            if (adViewState != 2) {
                adView.resume();
            }
            adViewState = 2;
        }
    }

    @SuppressLint("SwitchIntDef")
    public synchronized AdConfig setupAd() {
        CmpManager consentManager = CmpManager.getInstance();
        // On the dashboard with a consent manager, the placeholder is handled at once if the form
        // is pending. Otherwise it waits for runWhenReady: the first callback loads it unless
        // consent was given meanwhile, and the second removes it. Other screens never show it.
        if (consentManager != null && activity instanceof DashBoardActivity) {
            if (consentManager.isProviderReady() && !consentManager.isConsentGiven()) {
                loadAd();
            }
            else {
                consentManager.runWhenReady(
                        () -> {
                            if (consentManager.isConsentGiven()) {
                                return;
                            }

                            loadAd();
                        },
                        this::removePlaceholder,
                        "AdViewContainer.setupAd");
            }
        }
        else {
            removePlaceholder();
        }

        // Without initialized mobile ads or consent support, no ad view is built and null is
        // returned after the placeholder handling above.
        if (!AdsManager.isMobileAdsInitialized()) {
            return null;
        }

        if (!isAdAllowed()) {
            return null;
        }

        AdConfig newAdConfig = AdConfig.fromPrefs(getContext(), bannerAdType);
        // An equal config keeps the current children, and the null checks below then skip
        // rebuilding them. A changed config first removes all children and the placeholder and
        // destroys both ads.
        if (adConfig == null || !adConfig.equals(newAdConfig)) {
            if (adConfig != null && !adConfig.equals(newAdConfig)) {
                try {
                    Logger.log("Ad setup, prev type=" + adConfig.getType() + ", new type=" + newAdConfig.getType());
                    removeAllViews();
                    removePlaceholder();
                }
                catch (Exception e) {
                    Logger.logError(e, Severity.INFO);
                }
                destroyAds();
            }
            adConfig = newAdConfig;
        }

        // Prepare list of IDs
        final AdUnitResolver adUnitResolver = new AdUnitResolver(adConfig, getContext());
        // Each nextAdUnit call yields the following unit for this config. The first is the main
        // unit, and null means none is configured, so no view is created.
        AdUnitConfig.AdUnit mainAdUnit = adUnitResolver.nextAdUnit();
        if (mainAdUnit == null) {
            Logger.logError(new RuntimeException("No bottom ad ID config"));
            return adConfig;
        }

        Prefs.getInstance(getContext());

        final AdListener listener = new AppAdListener.Builder("Main-Bottom-lvl-l")
                .setLoggingTag(mainAdUnit.id)
                .setClickUnitId(1)
                .setManager(activity != null ? ((GalsarelApp) activity.getApplication()).getTracker() : null)
                .setOnLoadedAction(() -> {
                    // A load at any level marks the slot filled, cancels a pending reload, clears
                    // placeholder and background, and notifies CmpManager.
                    adLoaded = true;
                    reloadPending = false;
                    resetBackground();
                    CmpManager.dispatch(1);
                })
                .setOnClosedAction(this::refreshAd)
                .setOnFailedAction(() -> {
                    // The next unit is taken before the checks, so it is used up even when an
                    // early return calls retryAd. A native placement, or a slot already showing an
                    // ad, never moves to another unit.
                    AdUnitConfig.AdUnit adUnit2 = adUnitResolver.nextAdUnit();
                    if (adLoaded || "native".equals(adConfig.getPlacement())) {
                        retryAd();
                        return;
                    }

                    if (adUnit2 == null) {
                        retryAd();
                        return;
                    }

                    // The failed AdView is removed and destroyed, and a new one for the second
                    // unit goes in at index 0. adViewState is reset to 2 because destroyAds set it
                    // to 3.
                    if (adView != null) {
                        removeView(adView);
                    }

                    destroyAds();
                    adViewState = 2;
                    adView = new AdView(getContext());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    adView.setLayoutParams(params);

                    final AdListener adListener2 = new AppAdListener.Builder("Main-Bottom-lvl-2")
                            .setLoggingTag(adUnit2.id)
                            .setClickUnitId(1)
                            .setManager(activity != null ? ((GalsarelApp) activity.getApplication()).getTracker() : null)
                            .setOnLoadedAction(() -> {
                                adLoaded = true;
                                reloadPending = false;
                                resetBackground();
                                CmpManager.dispatch(1);
                            })
                            .setOnClosedAction(this::refreshAd)
                            .setOnFailedAction(() -> {
                                // Level two repeats the same fallback with a third unit. A failure
                                // at the third level only calls retryAd, so a banner chain tries
                                // at most three units.
                                AdUnitConfig.AdUnit adUnit3 = adUnitResolver.nextAdUnit();
                                if (adLoaded || "native".equals(adConfig.getPlacement())) {
                                    retryAd();
                                    return;
                                }

                                if (adUnit3 == null) {
                                    retryAd();
                                    return;
                                }

                                if (adView != null) {
                                    removeView(adView);
                                }

                                destroyAds();
                                adViewState = 2;
                                adView = new AdView(getContext());

                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                adView.setLayoutParams(params1);

                                adView.setAdListener(new AppAdListener.Builder("Main-Bottom-lvl-3")
                                        .setLoggingTag(adUnit3.id)
                                        .setClickUnitId(1)
                                        .setManager(activity != null ? ((GalsarelApp) activity.getApplication()).getTracker() : null)
                                        .setOnLoadedAction(() -> {
                                            adLoaded = true;
                                            reloadPending = false;
                                            resetBackground();
                                            CmpManager.dispatch(1);
                                        })
                                        .setOnFailedAction(this::retryAd)
                                        .setOnClosedAction(this::refreshAd)
                                        .build());

                                adView.setAdSize(getAdSize(activity, adConfig));
                                adView.setAdUnitId(adUnit3.id);
                                addView(adView, 0);
                                try {
                                    adView.loadAd(AdsManager.createAdRequest(getContext()));
                                    adLoadStarted = true;
                                }
                                catch (Exception e) {
                                    Logger.logError(e, Severity.ERROR);
                                }
                            })
                            .build();

                    adView.setAdListener(adListener2);
                    adView.setAdSize(getAdSize(activity, adConfig));
                    adView.setAdUnitId(adUnit2.id);
                    addView(adView, 0);
                    try {
                        adView.loadAd(AdsManager.createAdRequest(getContext()));
                        adLoadStarted = true;
                    }
                    catch (Exception e) {
                        Logger.logError(e, Severity.ERROR);
                    }
                })
                .build();

        switch (adConfig.getPlacement()) {
            case "native": {
                // Built only while no holder exists. The lambda passed in builds and starts the
                // AdLoader on the executor thread, and failures go through the shared listener,
                // which for native only retries.
                if (nativeAdHolder == null) {
                    nativeAdHolder = new NativeAdTemplateView(getContext(), () -> {
                        // The native ad is loaded on the background executor
                        executor.execute(() -> {
                            // Checked again because destroyAds may clear the holder before the
                            // executor task runs.
                            if (nativeAdHolder != null) {
                                AdLoader adLoader = new AdLoader.Builder(getContext(), mainAdUnit.id)
                                        .forNativeAd(ad -> {
                                            resetBackground();
                                            if (nativeAdHolder != null) {
                                                nativeAdHolder.setNativeAd(ad, new ColorDrawable(
                                                        ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_player_toolbar_bg))
                                                );
                                            }
                                        })
                                        .withAdListener(listener)
                                        .build();
                                // The request is skipped when the consent manager reports no
                                // consent support.
                                if (isAdAllowed()) {
                                    adLoader.loadAd(AdsManager.createAdRequest(getContext()));
                                }
                            }
                        });
                    }, 2);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nativeAdHolder.setLayoutParams(params);
                    nativeAdHolder.setBackground(ContextCompat.getDrawable(
                            getContext(),
                            ThemeHelper.getThemeResourceId(getContext(), R.attr.theme_player_toolbar_bg)
                    ));

                    addView(nativeAdHolder, 0);
                }
                break;
            }
            case "banner":
            default: {
                // Only types 1, 2 and 6 get an AdView here; other types under the banner placement
                // get no ad view. An existing AdView is kept, so an unchanged config starts no new
                // request.
                if (adConfig.getType() == 1
                        || adConfig.getType() == 2
                        || adConfig.getType() == 6) {
                    if (adView == null) {
                        adView = new AdView(getContext());

                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        adView.setLayoutParams(params);
                        adView.setAdListener(listener);
                        adView.setAdSize(getAdSize(activity, adConfig));
                        adView.setAdUnitId(mainAdUnit.id);
                        // Index 0 keeps the ad beneath the placeholder, which is appended last.
                        addView(adView, 0);
                        try {
                            if (isAdAllowed()) {
                                adView.loadAd(AdsManager.createAdRequest(getContext()));
                                adLoadStarted = true;
                            }
                        }
                        catch (Exception e) {
                            Logger.logError(e, Severity.ERROR);
                        }
                    }
                }
                break;
            }
        }

        return adConfig;
    }
}
