/*
 * Second step of the app open fallback chain, started by AppOpenLoader after a no-fill, and
 * reaching the manager, source and runnables through that loader. On another no-fill with a unit
 * left in the shared config, it starts the third and last load with AppOpenFallbackCallback.
 * Otherwise it ends the load as failed. A success stores the ad on the AdManager just as the first
 * step does.
 */
package ads;

import app.ads2.AdsManager;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.ads.AdUnitConfig;

import consent.CmpManager;

import org.jetbrains.annotations.NotNull;

class AppOpenRetryCallback extends AppOpenAd.AppOpenAdLoadCallback {

    final AppOpenLoader loader;
    final AdUnitConfig.AdUnit unit;

    AppOpenRetryCallback(final AppOpenLoader loader, final AdUnitConfig.AdUnit unit) {
        this.loader = loader;
        this.unit = unit;
    }

    @Override
    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
        //noinspection UnnecessaryLocalVariable
        final boolean shouldTryFallback = loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL;

        // Uses the loader's config, so this unit follows the one the previous step tried; it is
        // taken before the error code is checked.
        AdUnitConfig.AdUnit adUnit = loader.config.nextUnit();
        if (adUnit != null && shouldTryFallback) {
            GalsarelApp app = loader.manager.app;
            String adUnitId = adUnit.id;
            // The next callback keeps a link back to this one so it can reach the original loader.
            loader.manager.appOpenLoadCallback = new AppOpenFallbackCallback(this, adUnit);
            AppOpenAd.load(app, adUnitId, AdsManager.createAdRequest(loader.manager.app), loader.manager.appOpenLoadCallback);

        } else {
            //noinspection UnnecessaryLocalVariable
            final boolean notEnoughAdsToShow = loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL;
            // Ends the chain: the flag is cleared and the listener hears whether this attempt
            // failed with no-fill.
            loader.manager.appOpenLoading = false;
            if (loader.manager.appOpenListener != null) {
                loader.manager.appOpenListener.onAppOpenResult(notEnoughAdsToShow);
            }

            if (loader.onFailed != null) {
                loader.onFailed.run();
            }
        }
    }

    @Override
    public void onAdLoaded(@NonNull @NotNull AppOpenAd newAppOpenAd) {
        loader.manager.appOpenLoadTime = SystemClock.elapsedRealtime();
        loader.manager.appOpenAd = newAppOpenAd;
        loader.manager.showSource = loader.type;
        loader.manager.appOpenLoading = false;
        if (loader.manager.appOpenListener != null) {
            loader.manager.appOpenListener.onAppOpenResult(false);
        }
        if (loader.onLoaded != null) {
            loader.onLoaded.run();
        }
        CmpManager.dispatch(4);
    }
}
