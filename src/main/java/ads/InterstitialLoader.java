/*
 * Load callback for an interstitial request started by AdManager.loadInterstitial. On a no-fill
 * error it takes the next unit from the shared InterstitialUnitConfig and retries through a nested
 * anonymous callback, which can retry once more, so a request tries at most three units. Each
 * success stores the ad on the AdManager, clears its loading flag, notifies the listener with
 * success and calls CmpManager.dispatch(3). Every path that ends the chain without an ad goes
 * through loadFailed.
 */
package ads;

import app.ads2.AdsManager;
import app.ads2.InterstitialUnitConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hv.galsarel.proto.ads.AdUnitConfig;

import consent.CmpManager;

import logging2.Logger;

class InterstitialLoader extends InterstitialAdLoadCallback {

    final AdManager manager;
    /**
     * The value passed to loadInterstitial as from.
     */
    final String placement;
    final AdUnitConfig.AdUnit unit;
    final InterstitialUnitConfig config;

    InterstitialLoader(final AdManager manager, final String placement, final AdUnitConfig.AdUnit unit, final InterstitialUnitConfig config) {
        this.manager = manager;
        this.placement = placement;
        this.unit = unit;
        this.config = config;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        manager.interstitialLoading = false;
        manager.interstitialAd = ad;

        if (manager.interstitialListener != null) {
            manager.interstitialListener.onLoadFinished(true, null);
        }

        CmpManager.dispatch(3);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        //noinspection UnnecessaryLocalVariable
        final boolean shouldTryFallback = adError.getCode() == AdRequest.ERROR_CODE_NO_FILL;

        // nextUnit runs before the error code is checked, so a failure that is not no-fill still
        // advances the config.
        AdUnitConfig.AdUnit adUnit = config.nextUnit();
        if (adUnit != null && shouldTryFallback) {
            try {
                String adUnitId = adUnit.id;
                // Second attempt. If starting the load throws, loadFailed receives the first
                // attempt's error together with the exception.
                InterstitialAd.load(manager.app.getApplicationContext(), adUnitId, AdsManager.createAdRequest(manager.app), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        manager.interstitialLoading = false;
                        manager.interstitialAd = ad;

                        if (manager.interstitialListener != null) {
                            manager.interstitialListener.onLoadFinished(true, null);
                        }

                        CmpManager.dispatch(3);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        //noinspection UnnecessaryLocalVariable
                        final boolean shouldTryFallback = adError.getCode() == AdRequest.ERROR_CODE_NO_FILL;

                        // This call advances the same config again, picking the unit for the third
                        // attempt.
                        AdUnitConfig.AdUnit adUnit = config.nextUnit();
                        if (adUnit != null && shouldTryFallback) {
                            try {
                                String adUnitId = adUnit.id;
                                // Third and last attempt. Its failure ends the chain whatever the
                                // error code and however many units remain.
                                InterstitialAd.load(manager.app.getApplicationContext(), adUnitId, AdsManager.createAdRequest(manager.app), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                                        manager.interstitialLoading = false;
                                        manager.interstitialAd = ad;

                                        if (manager.interstitialListener != null) {
                                            manager.interstitialListener.onLoadFinished(true, null);
                                        }

                                        CmpManager.dispatch(3);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                        adError.getCode();
                                        loadFailed(adError, null);
                                    }
                                });
                            } catch (Exception ex) {
                                // adError here is the second attempt's error, because the inner
                                // parameter shadows the outer one.
                                loadFailed(adError, ex);
                            }
                        } else {
                            loadFailed(adError, null);
                        }
                    }
                });
            } catch (Exception ex) {
                loadFailed(adError, ex);
            }
        } else {
            loadFailed(adError, null);
        }
    }

    /**
     * Ends the load as failed: clears interstitialLoading, logs the exception when there is one,
     * then reports the error to the listener.
     */
    private void loadFailed(LoadAdError adError, @Nullable Exception ex) {
        // Clearing the flag lets loadInterstitial start a new load later.
        manager.interstitialLoading = false;
        if (ex != null) {
            Logger.logError(ex, Severity.WARNING);
        }

        if (manager.interstitialListener != null) {
            manager.interstitialListener.onLoadFinished(false, adError);
        }
    }
}
