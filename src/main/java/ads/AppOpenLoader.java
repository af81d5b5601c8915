/*
 * Load callback for the first app open request made by loadAppOpenAd. On a no-fill error it asks
 * the shared AppOpenUnitConfig for another unit and hands that load to AppOpenRetryCallback, which
 * can hand one more to AppOpenFallbackCallback, so a request tries at most three units. On success
 * it stores the ad, load time and source type on the AdManager, clears its loading flag, notifies
 * the listener and runs onLoaded. Any failure that ends the chain clears the flag, reports the
 * no-fill status and runs onFailed.
 */
package ads;

import app.ads2.AdsManager;
import app.ads2.AppOpenUnitConfig;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.ads.AdUnitConfig;

import consent.CmpManager;

import org.jetbrains.annotations.NotNull;

class AppOpenLoader extends AppOpenAd.AppOpenAdLoadCallback {

    final AdManager manager;
    final int type;
    final AdUnitConfig.AdUnit unit;
    final long loadStartTime;
    final Runnable onLoaded;
    final AppOpenUnitConfig config;
    final Runnable onFailed;

    AppOpenLoader(final AdManager manager, final int type, final AdUnitConfig.AdUnit unit, final long loadStartTime, final Runnable onLoaded, final AppOpenUnitConfig config, final Runnable onFailed) {
        this.manager = manager;
        this.type = type;
        this.unit = unit;
        this.loadStartTime = loadStartTime;
        this.onLoaded = onLoaded;
        this.config = config;
        this.onFailed = onFailed;
    }

    @Override
    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
        //noinspection UnnecessaryLocalVariable
        final boolean shouldTryFallback = loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL;

        // nextUnit runs before the error code is checked, so a failure that is not no-fill still
        // advances the config. Only a no-fill with a unit remaining falls back.
        AdUnitConfig.AdUnit adUnit = config.nextUnit();
        if (adUnit != null && shouldTryFallback) {
            GalsarelApp app = manager.app;
            String adUnitId = adUnit.id;
            // Stored on the manager so that it keeps the callback of the step now in flight.
            manager.appOpenLoadCallback = new AppOpenRetryCallback(this, adUnit);
            AppOpenAd.load(app, adUnitId, AdsManager.createAdRequest(manager.app), manager.appOpenLoadCallback);

        } else {
            //noinspection UnnecessaryLocalVariable
            final boolean notEnoughAdsToShow = loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL;
            manager.appOpenLoading = false;
            if (manager.appOpenListener != null) {
                manager.appOpenListener.onAppOpenResult(notEnoughAdsToShow);
            }

            if (onFailed != null) {
                onFailed.run();
            }
        }
    }

    @Override
    public void onAdLoaded(@NonNull @NotNull AppOpenAd newAppOpenAd) {
        // Freshness is measured from this moment, not from loadStartTime.
        manager.appOpenLoadTime = SystemClock.elapsedRealtime();
        manager.appOpenAd = newAppOpenAd;
        // Source type is copied so that showAppOpen records the impression and timestamp for the
        // source that requested this ad.
        manager.showSource = type;
        manager.appOpenLoading = false;
        if (manager.appOpenListener != null) {
            manager.appOpenListener.onAppOpenResult(false);
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
        CmpManager.dispatch(4);
    }
}
