/*
 * Loads and shows three kinds of full-screen Google Mobile Ads (app open, interstitial and
 * rewarded), holding at most one loaded ad of each kind in a field and using a loading flag per
 * kind to block overlapping loads. The load callbacks AppOpenLoader, AppOpenRetryCallback,
 * AppOpenFallbackCallback and InterstitialLoader write the loaded ad, load time and flags straight
 * into this class's package-private fields. Each show method attaches a FullScreenContentCallback
 * before calling show; that callback nulls the ad field so the next load can start, and records
 * impressions and capping timestamps in Prefs. Per-source status and capping rules come from
 * Prefs, and the ad unit order comes from the unit config classes.
 */
package ads;

import app.ads2.AdsManager;
import app.ads2.AppOpenUnitConfig;
import app.ads2.InterstitialUnitConfig;
import app.ads2.RestartAppOpenFrequencyCapping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bugsnag.android.Severity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.ads.AdUnitConfig;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.AlarmPlayerService;

import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import logging2.Logger;

import util.log.LogHelper;

import org.jetbrains.annotations.NotNull;

@SuppressLint("VisibleForTests")
public class AdManager {

    private final LogHelper.TagBuilder log = LogHelper.create("AppAdManager");
    private final LogHelper.TagBuilder interstitialLog = LogHelper.create("AppAdManager.Interstitial");
    private final LogHelper.TagBuilder appOpenLog = LogHelper.create("AppAdManager.AppOpen");

    /**
     * Serves as the Context for every ad load and for each Prefs.getInstance lookup.
     */
    final GalsarelApp app;

    /**
     * Null until a load callback stores an ad; cleared again when that ad is dismissed or fails to
     * show.
     */
    AppOpenAd appOpenAd = null;

    InterstitialAd interstitialAd;

    /**
     * Source value of the request that loaded the current app open ad, written by the load
     * callbacks. showAppOpen reads it to pick the capper that records the impression (1 uses the
     * app open capper, 3 the restart capper) and the capping timestamp to write.
     */
    int showSource = 1;
    /**
     * Set from SystemClock.elapsedRealtime when a load succeeds, so app open freshness is measured
     * from load completion on a clock that wall-clock changes do not move.
     */
    long appOpenLoadTime = 0;

    /**
     * True from onAdShowedFullScreenContent until the ad is dismissed or fails to show;
     * tryShowAppOpen refuses to show while it is set.
     */
    private boolean appOpenShowing = false;
    /**
     * Set by tryShowAppOpen before show is called and cleared by every show callback, so a second
     * call made before the ad reports back returns false.
     */
    private boolean appOpenPending = false;
    /**
     * Holds the callback for the current app open load step; each fallback step replaces it with
     * the next callback in the chain.
     */
    AppOpenAd.AppOpenAdLoadCallback appOpenLoadCallback;

    AppOpenListener appOpenListener = null;

    /**
     * Consumed once by runPendingAction.
     */
    private NamedRunnable pendingAction;
    /**
     * One-shot action run after an app open ad is dismissed; a show failure leaves it set for a
     * later show.
     */
    private Runnable dismissAction = null;
    /**
     * Run after each interstitial dismissal while the process is started. It stays set until
     * clearInterstitialDismiss removes it or another action replaces it.
     */
    private Runnable interstitialDismissAction;

    boolean interstitialLoading = false;
    boolean appOpenLoading = false;
    private boolean pendingFlag = false;

    /**
     * Used only by runPendingAction, which clears every message on this handler before posting.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    LoadListener interstitialListener = null;

    private boolean rewardedLoading = false;
    private RewardedAd rewardedAd = null;

    public AdManager(GalsarelApp app) {
        this.app = app;
    }

    /**
     * Compares the ad's age with expirationHours × 3,600,000 ms. For example, 4 hours gives
     * 14,400,000 ms, so an ad loaded 14,399,999 ms ago is fresh and one loaded exactly 14,400,000
     * ms ago is not.
     */
    private boolean isAppOpenFresh(long expirationHours) {
        long dateDifference = SystemClock.elapsedRealtime() - appOpenLoadTime;
        long numMilliSecondsPerHour = 3_600_000;
        return dateDifference < (numMilliSecondsPerHour * expirationHours);
    }

    /**
     * Requires appOpenAd to be non-null; tryShowAppOpen makes sure of this through
     * isAppOpenAvailable. showDelay only appears in the failure log.
     */
    private void showAppOpen(@NonNull Activity activity, @Nullable ShowErrorListener showErrorListener, long showDelay) {
        final Prefs prefs = Prefs.getInstance(app);

        // The callback must be attached before show() so that the showed, dismissed and failed
        // events reach it.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                appOpenShowing = false;
                appOpenPending = false;

                prefs.markAdsLastOpenShown();
                // The action is read and cleared before it runs, so it runs once, and any new
                // action it registers through setDismissAction is kept.
                Runnable action = dismissAction;
                dismissAction = null;
                if (action != null) {
                    action.run();
                }

                // When showed is true, handleAppOpenClosed leaves the restart counter alone and
                // starts no load.
                handleAppOpenClosed(true, false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                Logger.log("Config.show_delay=" + showDelay);
                Logger.log("Error=" + adError);
                Logger.logError(new RuntimeException("AppOpenAd show error"), Severity.WARNING);
                if (showErrorListener != null) {
                    showErrorListener.onShowFailed(adError);
                }
                // Clearing the ad and both flags lets loadAppOpenAd and tryShowAppOpen work again
                // after a failed show.
                appOpenAd = null;
                appOpenShowing = false;
                appOpenPending = false;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                appOpenShowing = true;
                appOpenPending = false;
                // Only sources 1 and 3 record an impression; any other source records nothing.
                switch (showSource) {
                    case 1:
                        prefs.getAppOpenCapper().recordImpression();
                        break;
                    case 3:
                        prefs.getRestartCapper().recordImpression();
                        break;
                }
            }
        });

        AppOpenAd currentAd = appOpenAd;
        currentAd.show(activity);
        // The timestamp is written right after show() is called, not in the showed callback. It is
        // written only when the capping status for the current source is 1 and that source's
        // capping check currently passes; other sources write nothing.
        if (prefs.getFrequencyCappingStatus(showSource) == 1) {
            long currentTimeMillis = System.currentTimeMillis();
            switch (showSource) {
                case 1: {
                    if(prefs.isAppOpenCappingPassed()) {
                        prefs.setAppOpenCappingTimestamp(currentTimeMillis);
                    }
                    break;
                }
                case 3: {
                    if(prefs.isRestartAppOpenCappingPassed()) {
                        prefs.setRestartAppOpenCappingTimestamp(currentTimeMillis);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Source 2 records nothing. Every other value counts an impression on the interstitial capper;
     * the interstitial showed callback passes 1.
     */
    public void recordAdShown(int source) {
        switch (source) {
            case 2: {
                break;
            }
            default: {
                Prefs.getInstance(app).getInterstitialCapper().recordImpression();
                break;
            }
        }
    }

    /**
     * Expiration hours come from prefs, and any value of 0 or below, including the default 0 when
     * the key is unset, falls back to 4. For example, a stored 6 keeps the ad available for
     * 21,600,000 ms after load.
     */
    public boolean isAppOpenAvailable() {
        int expires = Prefs.getInstance(app).getInt("ads_app_open_expiration_time", 0);
        expires = expires > 0 ? expires : 4;
        return appOpenAd != null && isAppOpenFresh(expires);
    }

    public boolean isAppOpenPending() {
        return appOpenPending;
    }

    public boolean isAppOpenLoading() {
        return appOpenLoading;
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public boolean isInterstitialLoading() {
        return interstitialLoading;
    }

    public boolean isAppOpenShowing() {
        return appOpenShowing;
    }

    public boolean isRewardedReady() {
        return rewardedAd != null;
    }

    /**
     * Returns false and runs neither runnable when an ad is already held or a load is in flight.
     * True only means a load started; its outcome arrives through onLoaded or onFailed.
     */
    public boolean loadRewarded(@Nullable Runnable onLoaded, @Nullable Runnable onFailed) {
        if (rewardedAd != null || rewardedLoading) {
            return false;
        }

        rewardedLoading = true;
        RewardedAd.load(app, AdsManager.getRewardedUnitId(app), AdsManager.createAdRequest(app), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedLoading = false;
                rewardedAd = null;
                if (onFailed != null) {
                    onFailed.run();
                }
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardedLoading = false;
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        });
        return true;
    }

    /**
     * The capping reset runs before any check, even when the method then returns false. True means
     * a load was posted to the main thread. An exception inside that posted block only clears the
     * flag and logs, because the caller has already received true.
     */
    public synchronized boolean loadInterstitial(@NonNull String from) {
        Prefs prefs = Prefs.getInstance(app);
        prefs.resetInterstitialCappingIfNeeded();

        if (interstitialAd != null || interstitialLoading) {
            return false;
        }

        if (!prefs.isInterstitialCappingPassed()) {
            return false;
        }

        interstitialLoading = true;
        // A new config is created for each load. InterstitialLoader calls nextUnit on this same
        // instance for each fallback unit and stops when it returns null.
        final InterstitialUnitConfig config = new InterstitialUnitConfig(app);
        final AdUnitConfig.AdUnit adUnit = config.nextUnit();

        // Without a unit the flag is reset at once; if it were not, every later call would return
        // false as already loading.
        if (adUnit == null) {
            interstitialLoading = false;
            Logger.logError(new RuntimeException("No interstitial ad ID config"));
            return false;
        }

        ThreadUtils.runOnMainThread(() -> {
            try {
                String adUnitId = adUnit.id;
                InterstitialAd.load(app.getApplicationContext(), adUnitId, AdsManager.createAdRequest(app), new InterstitialLoader(this, from, adUnit, config));
            } catch (Exception ex) {
                interstitialLoading = false;
                Logger.logError(ex, Severity.WARNING);
            }
        });
        return true;
    }

    public void setDismissAction(@Nullable Runnable action) {
        dismissAction = action;
    }

    public void setAppOpenListener(AppOpenListener appOpenListener) {
        this.appOpenListener = appOpenListener;
    }

    public void setInterstitialDismissAction(@Nullable Runnable action, @NonNull String from) {
        this.interstitialDismissAction = action;
    }

    public void setPendingAction(@Nullable NamedRunnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void setInterstitialListener(@Nullable LoadListener listener) {
        interstitialListener = listener;
    }

    /**
     * Checks run in order: already showing, a show pending, no fresh ad, app not started. Any one
     * of them returns false without touching the ad. appOpenPending is set before the show, so a
     * second call made before the callbacks fire is refused.
     */
    public boolean tryShowAppOpen(@NonNull Activity activity, @NonNull String from, @Nullable ShowErrorListener showErrorListener) {
        boolean availableNow = isAppOpenAvailable();

        if (appOpenShowing) {
            return false;
        }

        if (appOpenPending) {
            return false;
        }

        if (!availableNow) {
            return false;
        }

        if (!VariousHelper.isAppStarted()) {
            return false;
        }

        appOpenPending = true;
        Logger.log("AppOpenAd.show");
        showAppOpen(activity, showErrorListener, 0);
        return true;
    }

    public void showInterstitialAd(Activity activity) {
        showInterstitialAd(activity, "play");
    }

    /**
     * AlarmPlayerService is stopped before the show. An exception while attaching the callback or
     * showing is swallowed, and the ad then stays stored. The capping block at the end runs even
     * when no ad was held.
     */
    public void showInterstitialAd(Activity activity, @NonNull final String from) {
        if (interstitialAd != null) {
            AlarmPlayerService.stopBeforeInterstitial();
            try {
                final Prefs prefs = Prefs.getInstance(app);

                interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The lifecycle state is read at dismissal, so the dismiss action
                                // is skipped, though it stays registered, when the process is
                                // below STARTED.
                                boolean isStarted = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);

                                prefs.markAdsLastInterstitialShown();
                                prefs.markInterstitialLastShowTimestamp();

                                // The field is cleared before the reload below; without this,
                                // loadInterstitial would see an ad still held and refuse to load.
                                interstitialAd = null;
                                if (isStarted && interstitialDismissAction != null) {
                                    interstitialDismissAction.run();
                                }

                                // "extra" reloads only when
                                // ads_interstitial_extra_show_cache_on_close is 1, "stop" never
                                // reloads, and "play" or any other value always reloads. Each
                                // reload still passes through loadInterstitial's capping checks.
                                switch (from) {
                                    case "extra": {
                                        if (prefs.getInt("ads_interstitial_extra_show_cache_on_close", 0) == 1) {
                                            loadInterstitial("onAdDismissedFullScreenContent");
                                        }
                                        break;
                                    }
                                    case "stop": {
                                        break;
                                    }
                                    case "play":
                                    default: {
                                        loadInterstitial("onAdDismissedFullScreenContent");
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // When shouldMarkOnShow is true the show is marked here, and
                                // dismissal marks it again in any case.
                                if (prefs.shouldMarkOnShow()) {
                                    prefs.markAdsLastInterstitialShown();
                                    prefs.markInterstitialLastShowTimestamp();
                                }
                                // The field is cleared as soon as the ad shows, so a new
                                // interstitial can load while this one is still on screen.
                                interstitialAd = null;
                                recordAdShown(1);
                            }
                        });

                InterstitialAd ad = interstitialAd;
                ad.show(activity);
            } catch (Exception ex) {
                // ignored
            }
        }

        Prefs prefs = Prefs.getInstance(app);
        if (prefs.getInterstitialCappingStatus() == 1) {
            if (prefs.isInterstitialFrequencyPassed()) {
                prefs.setInterstitialCappingTimestamp(System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns false and runs neither runnable when no ad is held. The reward listener does
     * nothing, so onDismiss runs on every dismissal whether or not a reward was earned.
     */
    public boolean showRewarded(Activity activity, @Nullable Runnable onDismiss, @Nullable Runnable onFailed) {
        if (isRewardedReady()) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;
                    Prefs.getInstance(app).markRewardedShown();
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    rewardedAd = null;
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            RewardedAd ad = rewardedAd;
            OnUserEarnedRewardListener listener = rewardItem -> {
            };
            ad.show(activity, listener);
            return true;
        }
        return false;
    }

    /**
     * Detaching the callback first means the old ad's dismissal will not clear a newer ad, run the
     * dismiss action or start a reload.
     */
    public void clearInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
        }
        interstitialAd = null;
    }

    /**
     * Compares by identity, so only the Runnable instance that was registered is removed, and a
     * newer action set by another caller stays.
     */
    public void clearInterstitialDismiss(@Nullable Runnable action) {
        if (interstitialDismissAction == action) {
            interstitialDismissAction = null;
        }
    }

    /**
     * Every callback and message queued on mainHandler is cancelled, including an earlier pending
     * action not yet run, even when nothing is pending now. The action is cleared before posting,
     * so it runs at most once, 100 ms later.
     */
    public void runPendingAction() {
        NamedRunnable action = pendingAction;
        pendingAction = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (action != null) {
            mainHandler.postDelayed(action.getRunnable(), 100);
        }
    }

    public boolean loadAppOpen(final int source) {
        return loadAppOpenAd(null, null, source);
    }

    /**
     * Returns false when a load is in flight or a fresh ad is held. A status of 0 blocks source 1
     * through app open status and source 3 through restart or autoplay status. The capping action
     * is applied before shouldShowCappedAd is asked. True means AppOpenAd.load was called and the
     * result arrives through the loader callbacks. Any Throwable clears the flag, is logged, and
     * gives false.
     */
    public boolean loadAppOpenAd(@Nullable Runnable onLoaded, @Nullable Runnable onFailed, final int source) {
        if (appOpenLoading || isAppOpenAvailable()) {
            return false;
        }

        Prefs prefs = Prefs.getInstance(app);

        if (prefs.getAppOpenStatus() == 0 && source == 1) {
            return false;
        }

        if(prefs.getRestartAppOpenStatus() == 0 && source == 3) {
            return false;
        }

        if(prefs.getAutoplayAppOpenStatus() == 0 && source == 3) {
            return false;
        }

        try {
            prefs.applyCappingAction(source);

            if (!prefs.shouldShowCappedAd(source)) {
                return false;
            }

            appOpenLoading = true;
            final AppOpenUnitConfig config = new AppOpenUnitConfig(app, source);
            final AdUnitConfig.AdUnit adUnit = config.nextUnit();

            if (adUnit == null) {
                appOpenLoading = false;
                Logger.logError(new RuntimeException("No app open ad ID config"));
                return false;
            }

            appOpenLoading = true;
            // Passed to AppOpenLoader as loadStartTime; freshness instead uses the time the
            // callbacks record on success.
            long loadTime = SystemClock.elapsedRealtime();

            String adUnitId = adUnit.id;
            appOpenLoadCallback = new AppOpenLoader(this, source, adUnit, loadTime, onLoaded, config, onFailed);
            AppOpenAd.load(app, adUnitId, AdsManager.createAdRequest(app), appOpenLoadCallback);
            return true;
        } catch (Throwable err) {
            appOpenLoading = false;
            Logger.logError(err, Severity.WARNING);
        }
        return false;
    }

    /**
     * Acts only when showed is false and restart status is 2. It then resets the restart counter
     * and, when wasAppInForeground is false, loads source 3 if the capper is not capped after 1.
     * Example: showed false, status 2, wasAppInForeground false and isCappedAfter(1) false lead to
     * loadAppOpen(3).
     */
    public void handleAppOpenClosed(boolean showed, boolean wasAppInForeground) {
        Prefs prefs = Prefs.getInstance(app);
        RestartAppOpenFrequencyCapping gate = prefs.getRestartCapper();

        boolean isAppInBackground = prefs.getRestartAppOpenStatus() == 2;
        boolean pass = false;

        if (!showed && isAppInBackground) {
            gate.resetCounter();
            if (!wasAppInForeground) {
                pass = !gate.isCappedAfter(1);
            }
        }

        if (pass) {
            loadAppOpen(3);
        }
    }

    /**
     * The app open callbacks pass true when a load ends with ERROR_CODE_NO_FILL and pass false
     * both on success and on other errors.
     */
    public interface AppOpenListener {
        void onAppOpenResult(boolean noFill);
    }

    /**
     * Called with true and a null error on success, or with false and the LoadAdError of the
     * attempt that ended the fallback chain.
     */
    public interface LoadListener {
        void onLoadFinished(boolean success, @Nullable LoadAdError error);
    }

    /**
     * Pairs a label with a Runnable; runPendingAction posts only the Runnable.
     */
    public static class NamedRunnable {
        private final String name;
        private final Runnable runnable;

        public NamedRunnable(@NonNull String name, @NonNull Runnable runnable) {
            this.name = name;
            this.runnable = runnable;
        }

        public Runnable getRunnable() {
            return runnable;
        }
    }

    public interface ShowErrorListener {
        void onShowFailed(@NotNull AdError adError);
    }
}
