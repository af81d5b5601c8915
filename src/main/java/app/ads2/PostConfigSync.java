package app.ads2;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * After a config run: hands the ads settings it stored (the ads' mute state) to the ads SDK.
 */
public class PostConfigSync {

    private final Context context;

    private PostConfigSync(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static PostConfigSync get(@NonNull Context context) {
        return new PostConfigSync(context);
    }

    public void sync() {
        AdsManager.updateAppMuted(context, "PostConfigSync");
    }
}
