/*
 * Loads an app-open ad and/or an interstitial when the app resumes, then publishes one integer in
 * the state LiveData. It publishes once every load it started has reported back, once the timeout
 * fires, or at once if nothing was started. Each started load sets a waiting flag that its
 * listener clears, and onAdLoaded emits only when both flags are clear. emitAdResult cancels the
 * timer and both listeners, then posts 3 after 600 ms if an app-open ad is available, else 2.
 * onCleared sets destroyed, which blocks any later emit until loadAds is called again.
 */
package app.start;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.CountdownTimer;

import ads.AdManager;

import util.log.LogHelper;

public class AppResumeViewModel extends AndroidViewModel {

    private final AdManager adManager;
    private final CountdownTimer timer;
    private final MutableLiveData<Integer> state = new MutableLiveData<>(1);
    private final LogHelper.TagBuilder log = LogHelper.create("AppResumeModel");
    private boolean destroyed = false;
    private boolean waitingForInterstitial = false;
    private boolean waitingForAppOpen = false;

    public AppResumeViewModel(@NonNull Application application) {
        super(application);
        adManager = ((GalsarelApp) application).getAdManager();
        timer = new CountdownTimer();
    }

    /**
     * Example: with both loads started, the interstitial listener fires first and returns here
     * because the app-open wait is still set; the app-open listener then clears the last flag and
     * emits.
     */
    private void onAdLoaded(boolean showAppOpen) {
        if (waitingForInterstitial || waitingForAppOpen) {
            return;
        }
        emitAdResult(showAppOpen, "onAdLoadFinish");
    }

    public void loadAds(final boolean interstitial, final boolean appOpen, long timeoutMs) {
        // Reset on every call so a reused model can emit again after onCleared or an earlier run.
        destroyed = false;
        waitingForInterstitial = false;
        waitingForAppOpen = false;

        if (appOpen) {
            // The wait flag and listener are set only when the load call returns true.
            if (adManager.loadAppOpen(3)) {
                waitingForAppOpen = true;
                adManager.setAppOpenListener(ad -> {
                    waitingForAppOpen = false;
                    onAdLoaded(appOpen);
                });
            }
        }

        if (interstitial) {
            if (adManager.loadInterstitial("app_resume")) {
                waitingForInterstitial = true;
                adManager.setInterstitialListener((ad, error) -> {
                    waitingForInterstitial = false;
                    onAdLoaded(appOpen);
                });
            }
        }

        // Neither load started, so emit at once instead of waiting for the timeout.
        if (!waitingForInterstitial && !waitingForAppOpen) {
            emitAdResult(appOpen,  "no ad to load");
            return;
        }
        // The timeout emits even if a listener never fires; whichever path emits first cancels the
        // timer and both listeners.
        timer.schedule(() -> emitAdResult(appOpen,  "timeout"), timeoutMs);
    }

    private void emitAdResult(boolean showAppOpen, String reason) {
        if (destroyed){
            return;
        }
        // Stops the timer and unsets both listeners, so a later load result or timeout does not
        // post again.
        cancelPendingAds();
        if (adManager.isAppOpenAvailable()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                state.postValue(3);
            }, 600);
        } else {
            state.postValue(2);
        }
    }

    public MutableLiveData<Integer> getState() {
        return state;
    }

    @Override
    protected void onCleared() {
        destroyed = true;
        cancelPendingAds();
        super.onCleared();
    }

    public void cancelPendingAds() {
        timer.cancel();
        adManager.setInterstitialListener(null);
        adManager.setAppOpenListener(null);
    }
}
