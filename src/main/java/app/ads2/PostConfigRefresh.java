package app.ads2;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * After a config run: hands the consent state it may have changed to the ad networks.
 */
public class PostConfigRefresh {

    private final Context context;

    private PostConfigRefresh(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static PostConfigRefresh get(@NonNull Context context) {
        return new PostConfigRefresh(context);
    }

    public void refresh() {
        AdsManager.applyGdprConsent(context);
        AdsManager.applyThirdPartyConsent(context);
    }
}
