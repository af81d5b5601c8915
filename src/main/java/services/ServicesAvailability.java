package services;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Which sign-in rows the login screen offers: the Google and Facebook row needs Google Play
 * services; the e-mail row is always offered.
 */
public final class ServicesAvailability {

    public static final class Result {
        public final boolean credentialsVisible;
        public final boolean profileVisible;

        Result(boolean credentialsVisible, boolean profileVisible) {
            this.credentialsVisible = credentialsVisible;
            this.profileVisible = profileVisible;
        }
    }

    public interface Callback {
        void onResult(@NonNull Result result);
    }

    private ServicesAvailability() {
    }

    public static void check(@NonNull Context context, @NonNull Callback callback) {
        callback.onResult(new Result(MobileServices.getServicesType(context) == 1, true));
    }
}
