/*
 * Implements the consent-provider contract on top of the Google User Messaging Platform.
 * requestConsentUpdate refreshes consent information and preloads a consent form. It moves a small
 * load state from idle through pending to loaded or error, and when it ends it runs the callbacks
 * queued by whenConsentChecked or onConsentChecked. ensureConsent and showPrivacyForm display
 * forms and track whether one is on screen. hasStoredConsent reads the IABTCF consent strings from
 * the default shared preferences.
 */
package consent;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bugsnag.android.Severity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.hv.galsarel.proto.RunnableQueue;
import com.hv.galsarel.proto.prefs.Prefs;

import util.log.LogHelper;
import logging2.Logger;
import android.preference.PreferenceManager;

public class GoogleCmpProvider implements CmpProvider {

    private final Application context;
    private final Prefs prefs;
    private final CmpManagerAccess config;
    private final LogHelper.TagBuilder cmpLogger = LogHelper.create("CmpProviderGoogle");

    /**
     * Set to true just before a form is requested or shown, and back to false in that form's
     * dismiss callback, in clearPending, or when showing throws.
     */
    private boolean formShowing = false;
    /**
     * A form preloaded by a successful consent update; showPrivacyForm uses it once and then drops
     * it, so the next call loads a fresh form.
     */
    private ConsentForm consentForm;

    public GoogleCmpProvider(Application context, Prefs prefs, @NonNull CmpManagerAccess config) {
        this.context = context;
        this.prefs = prefs;
        this.config = config;
    }

    private void onFormClosed(@Nullable FormError error) {
        reset();
    }

    @Override
    public void reset() {

    }

    @Override
    public void whenConsentChecked(@Nullable Runnable success, @Nullable Runnable fail) {
        // Queues both runnables whatever the load state is; they run only at the next outcome of
        // requestConsentUpdate. onConsentChecked, by contrast, runs them at once when the state is
        // already loaded or error.
        successCallbacks.add(success);
        errorCallbacks.add(fail);
    }

    //unique provider name
    @NonNull
    @Override
    public String getName() {
        return "google";
    }

    @Override
    public boolean isFormShowing() {
        return formShowing;
    }

    @Override
    public boolean isFormReady() {
        // Becomes true once a form load succeeds and, in this class, never goes back, even after
        // showPrivacyForm drops the preloaded form.
        return loadState == STATE_LOADED;
    }

    @Override
    public void clearPending() {
        // Queued runnables are dropped without running.
        formShowing = false;
        successCallbacks.clear();
        errorCallbacks.clear();
    }

    @Override
    public void ensureConsent(FragmentActivity activity, @Nullable Runnable callback) {
        UserMessagingPlatform.getConsentInformation(context).canRequestAds();

        // The flag stays true for the whole library call, even when the library decides no form is
        // needed; the completion callback clears it, and the callback runs only when no form error
        // is reported.
        formShowing = true;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
            formShowing = false;
            if (formError == null && callback != null) {
                callback.run();
            }
            onFormClosed(formError);
        });
    }

    @Override
    public boolean hasConsent() {
        int consentStatus = UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
        return consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
                consentStatus == ConsentInformation.ConsentStatus.UNKNOWN;
    }

    // consent form load states
    private static final int STATE_IDLE = 0;
    /**
     * Load states: IDLE before any request, PENDING while a request is in flight, then LOADED or
     * ERROR. ERROR allows a new attempt, because requestConsentUpdate only returns early on LOADED
     * and PENDING.
     */
    private static final int STATE_PENDING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;

    private int loadState = STATE_IDLE;
    private final RunnableQueue successCallbacks = new RunnableQueue();
    private final RunnableQueue errorCallbacks = new RunnableQueue();

    @Override
    public void requestConsentUpdate(@Nullable Activity activity, @Nullable ConsentCallback callback) {
        // Once loaded, further calls report success straight away without asking the library
        // again.
        if (loadState == STATE_LOADED) {
            if (callback != null) callback.onSuccess();
            return;
        }

        // A second call made while one is pending returns without calling its callback; only
        // runnables queued through whenConsentChecked or onConsentChecked hear the first request's
        // result.
        if (activity == null || loadState == STATE_PENDING) {
            return;
        }

        try {
            // Set before the library call, so a call made before the result arrives is turned away
            // by the pending check above.
            loadState = STATE_PENDING;
            UserMessagingPlatform.getConsentInformation(context)
                    .requestConsentInfoUpdate(activity,
                            new ConsentRequestParameters.Builder().build(),
                            () -> {
                                //Consent info updated successfully. Loading consent form.
                                UserMessagingPlatform.loadConsentForm(activity, ConsentForm -> {
                                    // The state is set before the queued runnables run, so a
                                    // runnable that checks isFormReady already sees true.
                                    loadState = STATE_LOADED;
                                    consentForm = ConsentForm;
                                    successCallbacks.runAll();
                                    if (callback != null) callback.onSuccess();
                                }, formError -> {
                                    loadState = STATE_ERROR;
                                    consentForm = null;
                                    errorCallbacks.runAll();
                                    if (callback != null) callback.onError();
                                });
                            },
                            formError -> {
                                // Handle the error.
                                loadState = STATE_ERROR;
                                errorCallbacks.runAll();
                                if (callback != null) callback.onError();
                            });
        } catch (Exception e) {
            // An exception thrown synchronously is handled like a failed update: error state, then
            // the queued error runnables, then the callback.
            loadState = STATE_ERROR;
            Logger.logError(e, Severity.ERROR);
            errorCallbacks.runAll();
            if (callback != null) callback.onError();
        }
    }

    @Override
    public void showPrivacyForm(FragmentActivity activity, @Nullable Runnable callback) {
        try {
            // Both branches show a form and clear consentForm when it is dismissed. A form error
            // still ends in onFormClosed, but the callback runs only when the form closes without
            // an error.
            if (consentForm != null) {
                formShowing = true;
                consentForm.show(activity, formError -> {
                    consentForm = null;
                    formShowing = false;
                    if (formError == null && callback != null) {
                        callback.run();
                    }
                    onFormClosed(formError);
                });
            } else {
                UserMessagingPlatform.loadConsentForm(
                        activity,
                        ConsentForm -> {
                            formShowing = true;
                            ConsentForm.show(activity, formError -> {
                                consentForm = null;
                                formShowing = false;
                                if (formError == null && callback != null) {
                                    callback.run();
                                }
                                onFormClosed(formError);
                            });
                        },
                        formError -> {
                            consentForm = null;
                        });
            }
        } catch (Exception e) {
            // If showing throws, the flag is reset so isFormShowing does not stay true.
            formShowing = false;
        }
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        try {
            return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus() ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onConsentChecked(@Nullable Runnable success, @Nullable Runnable fail, String reason) {
        // Example: in IDLE or PENDING both runnables are queued, in LOADED success runs now, and
        // in ERROR fail runs now. The reason argument is not read.
        switch (loadState) {
            case STATE_PENDING:
            case STATE_IDLE:
                successCallbacks.add(success);
                errorCallbacks.add(fail);
                break;
            case STATE_LOADED:
                if (success != null) success.run();
                break;
            case STATE_ERROR:
                if (fail != null) fail.run();
                break;
        }
    }

    @Override
    public boolean hasStoredConsent() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing keys fall back to empty strings, which fail the checks below and give false.
            String purposesConsent = sp.getString("IABTCF_PurposeConsents", "");
            String vendorsConsent = sp.getString("IABTCF_VendorConsents", "");
            prefs.getString("consent_cmp_config_google_purposes");
            prefs.getString("consent_cmp_config_google_vendors");
            // Consent to the first purpose means the purpose string's first character is '1'.
            boolean hasPurposes = purposesConsent.length() > 0 && purposesConsent.startsWith("1");
            if (hasPurposes) {
                // The vendor string must reach index 754 and hold '1' there.
                return vendorsConsent.length() >= 755 && vendorsConsent.charAt(754) == '1';
            } else {
                return false;
            }
        } catch (Exception e) {
            // A failure while reading the preferences counts as stored consent.
            return true;
        }
    }
}
