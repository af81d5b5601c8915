// A stand-in for the push registration (Firebase Cloud Messaging / Huawei Push), which can't be had
// here: no registry serves those SDKs, so no token is ever issued.
package base;

import android.app.Activity;

public final class PushRegistrar {

    public interface Callback {
        void onRegistered(String id, int type);
    }

    private PushRegistrar() {
    }

    public static void register(Activity activity, Callback callback) {
    }
}
