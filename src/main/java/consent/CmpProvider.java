/*
 * Declares the operations a consent-management provider offers: loading consent information,
 * showing consent or privacy forms, queuing callbacks until the check completes, and reporting
 * stored consent.
 */
package consent;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public interface CmpProvider {

    void reset();

    void whenConsentChecked(@Nullable Runnable success, @Nullable Runnable fail);

    //unique provider name
    @NonNull
    String getName();

    boolean isFormShowing();

    //if cmp is ready to show form
    boolean isFormReady();

    //reset callbacks
    void clearPending();

    void ensureConsent(FragmentActivity activity, @Nullable Runnable callback);

    boolean hasConsent();

    /**
     * Implementations report the outcome through the callback's onSuccess or onError.
     */
    void requestConsentUpdate(@Nullable Activity activity, @Nullable ConsentCallback callback);

    void showPrivacyForm(FragmentActivity activity, @Nullable Runnable callback);

    boolean isPrivacyOptionsRequired();

    /**
     * Implementations here either run a callback at once or queue it until the consent check
     * finishes.
     */
    void onConsentChecked(@Nullable Runnable success, @Nullable Runnable fail, String reason);

    boolean hasStoredConsent();
}
