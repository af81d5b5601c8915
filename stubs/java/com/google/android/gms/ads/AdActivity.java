// A stand-in for Google Mobile Ads' AdActivity (play-services-ads), which can't be had here: the
// screen a full-screen ad (app open, interstitial, rewarded) takes while it shows; closing it
// dismisses the ad.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {

    private static Runnable onDismissed;

    static void show(Activity activity, FullScreenContentCallback callback) {
        onDismissed = callback != null ? callback::onAdDismissedFullScreenContent : null;
        activity.startActivity(new android.content.Intent(activity, AdActivity.class));
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runnable action = onDismissed;
        onDismissed = null;
        if (isFinishing() && action != null) {
            action.run();
        }
    }
}
