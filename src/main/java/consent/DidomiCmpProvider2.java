/*
 * Implements the consent-provider contract with the app's own accept-terms dialog and stored
 * preferences, without an external consent library. Most checks answer at once: the form counts as
 * ready, updates report success immediately, and consent checks run the success callback directly.
 * Whether a form is showing comes from the dialog's static state, and stored consent comes from a
 * preferences flag.
 */
package consent;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.dialogs.m3.AppAcceptTermsDialog;
import com.hv.galsarel.proto.prefs.Prefs;

import util.log.LogHelper;

public class DidomiCmpProvider2 implements CmpProvider {

    private final Application context;
    private final Prefs prefs;
    private final CmpManagerAccess config;
    private final LogHelper.TagBuilder cmpLogger = LogHelper.create("CmpProviderDidomi");

    public DidomiCmpProvider2(Application context, Prefs prefs, @NonNull CmpManagerAccess config) {
        this.context = context;
        this.prefs = prefs;
        this.config = config;
    }

    @Override
    public void reset() {

    }

    @Override
    public void whenConsentChecked(@Nullable Runnable success, @Nullable Runnable fail) {

    }

    //unique provider name
    @NonNull
    @Override
    public String getName() {
        return "galsarel";
    }

    @Override
    public boolean isFormShowing() {
        return AppAcceptTermsDialog.isShowing();
    }

    @Override
    public boolean isFormReady() {
        // Nothing needs loading, so callers waiting for a ready form never have to wait.
        return true;
    }

    @Override
    public void clearPending() {

    }

    @Override
    public void ensureConsent(FragmentActivity activity, @Nullable Runnable callback) {
        // Nothing is shown once terms are accepted, and the callback runs at once in that case.
        if (!prefs.isTermsAccepted()) {
            showPrivacyForm(activity, callback);
        } else if (callback != null) {
            callback.run();
        }
    }

    @Override
    public boolean hasConsent() {
        return false;
    }

    @Override
    public void requestConsentUpdate(@Nullable Activity activity, @Nullable ConsentCallback callback) {
        // No request is made; a non-null callback hears success immediately.
        if (callback != null) callback.onSuccess();
    }

    @Override
    public void showPrivacyForm(FragmentActivity activity, @Nullable Runnable callback) {
        // The tag lets the activity's fragment manager find the dialog again.
        AppAcceptTermsDialog.newInstance().show(activity.getSupportFragmentManager(), "accept_terms");
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        return true;
    }

    @Override
    public void onConsentChecked(@Nullable Runnable success, @Nullable Runnable fail, String reason) {
        // The fail runnable and the reason are not read; only success runs.
        if (success != null) success.run();
    }

    @Override
    public boolean hasStoredConsent() {
        // Stored consent follows the personalized-ads preference rather than any consent string.
        return prefs.checkPersonalizedAds();
    }
}
