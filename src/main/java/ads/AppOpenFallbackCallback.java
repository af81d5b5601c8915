/*
 * Third and final step of the app open fallback chain, started by AppOpenRetryCallback after a
 * second no-fill. A failure ends the load without trying another unit: it clears the loading flag,
 * reports whether the error was no-fill, and runs onFailed. A success stores the ad, load time and
 * source on the AdManager, reached through retry.loader.manager, exactly as AppOpenLoader does.
 */
package ads;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.hv.galsarel.proto.ads.AdUnitConfig;

import consent.CmpManager;

import org.jetbrains.annotations.NotNull;

class AppOpenFallbackCallback extends AppOpenAd.AppOpenAdLoadCallback {

    /**
     * Leads back to the first loader, which holds the manager, source type and runnables for the
     * whole chain.
     */
    final AppOpenRetryCallback retry;
    final AdUnitConfig.AdUnit unit;

    AppOpenFallbackCallback(final AppOpenRetryCallback retry, final AdUnitConfig.AdUnit unit) {
        this.retry = retry;
        this.unit = unit;
    }

    @Override
    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
        //noinspection UnnecessaryLocalVariable
        final boolean notEnoughAdsToShow = loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL;
        // Clearing the flag lets loadAppOpenAd start a new load later.
        retry.loader.manager.appOpenLoading = false;
        if (retry.loader.manager.appOpenListener != null) {
            retry.loader.manager.appOpenListener.onAppOpenResult(notEnoughAdsToShow);
        }

        if (retry.loader.onFailed != null) {
            retry.loader.onFailed.run();
        }
    }

    @Override
    public void onAdLoaded(@NonNull @NotNull AppOpenAd newAppOpenAd) {
        retry.loader.manager.appOpenLoadTime = SystemClock.elapsedRealtime();
        retry.loader.manager.appOpenAd = newAppOpenAd;
        // Takes the source from the first loader, so capping on show follows the original request.
        retry.loader.manager.showSource = retry.loader.type;
        retry.loader.manager.appOpenLoading = false;
        if (retry.loader.manager.appOpenListener != null) {
            retry.loader.manager.appOpenListener.onAppOpenResult(false);
        }
        if (retry.loader.onLoaded != null) {
            retry.loader.onLoaded.run();
        }
        CmpManager.dispatch(4);
    }


}
