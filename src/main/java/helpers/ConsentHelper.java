package helpers;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.GalsarelApp;

/**
 * Runs a step (a sign-in) once the consent provider has checked the user's consent.
 */
public final class ConsentHelper {

    public interface ActivityAction {
        void run(@NonNull FragmentActivity activity);
    }

    private ConsentHelper() {
    }

    public static void runAfterConsent(@NonNull FragmentActivity activity, @NonNull ActivityAction action) {
        ((GalsarelApp) activity.getApplication()).getCmpManager().runWhenReady(() -> {
            if (!activity.isFinishing()) {
                action.run(activity);
            }
        }, null, "runAfterConsent");
    }
}
