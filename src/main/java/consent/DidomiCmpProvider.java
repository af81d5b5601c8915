/*
 * Adapts the Didomi SDK to the CmpProvider contract: it initializes the SDK on the first consent
 * update, answers readiness, regulation and consent questions from the current user status, and
 * shows the notice. Callbacks given to onConsentChecked and whenConsentChecked wait in two
 * RunnableQueues until the SDK signals ready or error. Notice listeners are tracked in a list so
 * reset can detach them, while a separate consent-change listener pushes vendor choices to
 * CmpManager.updateAnalyticsConsent. Many SDK calls are wrapped so failures become false, logged
 * errors or error callbacks.
 */
package consent;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.cover.StringUtils;

import com.bugsnag.android.Severity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.RunnableQueue;
import com.hv.galsarel.proto.prefs.Prefs;

import logging2.Logger;

import util.log.LogHelper;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Regulation;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Map;

public class DidomiCmpProvider implements CmpProvider {

    private final LogHelper.TagBuilder log = LogHelper.create("CmpProviderDidomi");
    /**
     * onConsentChecked runs consentCallbacks when the SDK is ready and denyCallbacks when it
     * fails.
     */
    private final RunnableQueue consentCallbacks = new RunnableQueue();
    private final RunnableQueue denyCallbacks = new RunnableQueue();
    /**
     * Consent-change listener kept outside the list, so reset never detaches it.
     */
    private EventListener listener = null;
    /**
     * Notice listeners from addNoticeListener, detached together by removeAllListeners.
     */
    private final ArrayList<EventListener> listeners = new ArrayList<>();

    private final Application app;
    private final Prefs prefs;
    private final CmpManagerAccess manager;

    public DidomiCmpProvider(Application app, Prefs prefs, @NonNull CmpManagerAccess manager) {
        this.app = app;
        this.prefs = prefs;
        this.manager = manager;
    }

    private synchronized EventListener addListener(EventListener listener) {
        listeners.add(listener);
        return listener;
    }

    /**
     * If the SDK throws, the remaining removals are skipped, but the list is still cleared.
     */
    private void removeAllListeners() {
        try {
            Didomi commander = Didomi.getInstance();
            for (EventListener listener : listeners) {
                commander.removeEventListener(listener);
            }
        } catch (Exception e) {
            // do nothing
        }
        listeners.clear();
    }

    /**
     * Reads three vendor statuses and forwards them: the first two become GRANTED only when
     * present and enabled, and the facebook vendor becomes the ads flag, so a missing vendor
     * counts as denied. The manager is reached by casting the Application to GalsarelApp; any
     * failure, including the cast, is logged.
     */
    private void pushConsentToAnalytics(@Nullable Didomi commander, String source) {
        try {
            if (commander == null) {
                commander = Didomi.getInstance();
            }
            CurrentUserStatus.VendorStatus analyticsStatus = commander.getCurrentUserStatus().getVendors().get("");
            CurrentUserStatus.VendorStatus googleStatus = commander.getCurrentUserStatus().getVendors().get("google");
            CurrentUserStatus.VendorStatus facebookStatus = commander.getCurrentUserStatus().getVendors().get("facebook");
            ((GalsarelApp) app).getCmpManager().updateAnalyticsConsent(
                    analyticsStatus != null && analyticsStatus.getEnabled() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED,
                    googleStatus != null && googleStatus.getEnabled() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED,
                    facebookStatus != null && facebookStatus.getEnabled(),
                    source
            );
        } catch (Exception e) {
            Logger.logError(e, Severity.ERROR);
        }
    }

    @Override
    public void reset() {
        removeAllListeners();
    }

    @Override
    public void whenConsentChecked(@Nullable Runnable consentChecked, @Nullable Runnable error) {
        consentCallbacks.add(consentChecked);
        denyCallbacks.add(error);
    }

    @Override
    @NonNull
    public String getName() {
        return "didomi";
    }

    @Override
    public boolean isFormShowing() {
        try {
            if (Didomi.getInstance().isNoticeVisible()) return true;
            return Didomi.getInstance().isPreferencesVisible();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isFormReady() {
        return Didomi.getInstance().isReady();
    }

    @Override
    public void clearPending() {
        try {
            if (isFormShowing()) {
                reset();
                Didomi.getInstance().hideNotice();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void ensureConsent(FragmentActivity activity, @Nullable Runnable consentChecked) {
        Didomi.getInstance().setupUI(activity);
        addNoticeListener(consentChecked == null ? () -> {
        } : consentChecked, "setupUI");
    }

    @Override
    public boolean hasConsent() {
        try {
            return Didomi.getInstance().shouldUserStatusBeCollected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void requestConsentUpdate(@Nullable Activity activity, @Nullable ConsentCallback callback) {
        try {
            Didomi commander = Didomi.getInstance();
            if (commander.isInitialized() && !commander.isError()) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (commander.isReady()) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                StringUtils.decode("", 8);
                String defaultNoticeId = StringUtils.decode("", 8);
                String apiKey = StringUtils.decode("", 8);
                String configNoticeId = prefs.getString("consent_cmp_config_didomi_notice_id");
                final String NOTICE_ID = TextUtils.isEmpty(configNoticeId) ? defaultNoticeId : configNoticeId;
                commander.initialize(
                        app,
                        new DidomiInitializeParameters(
                                apiKey, null, null, null,
                                false, null, NOTICE_ID, null, false
                        )
                );
                commander.onReady(() -> {
                    // Consents are pushed on ready only if they were saved before, so a first run
                    // waits for an explicit save.
                    if (prefs.isAnalyticsConsentsSaved()) {
                        pushConsentToAnalytics(commander, "onReady");
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
                commander.onError(() -> {
                    if (callback != null) {
                        callback.onError();
                    }
                });
                // Added only once per provider instance, so repeated initialization does not stack
                // duplicate consent-change listeners.
                if (listener == null) {
                    listener = new EventListener() {
                        @Override
                        public void consentChanged(@NonNull ConsentChangedEvent consentChangedEvent) {
                            pushConsentToAnalytics(commander, "consentChanged");
                        }
                    };
                    commander.addEventListener(listener);
                }
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.ERROR);
            if (callback != null) callback.onError();
        }
    }

    @Override
    public void showPrivacyForm(FragmentActivity activity, @Nullable Runnable consentChecked) {
        try {
            Didomi.getInstance().forceShowNotice(activity);
            addNoticeListener(consentChecked == null ? () -> {
            } : consentChecked, "showSettings");
        } catch (Exception e) {
            Logger.logError(e, Severity.ERROR);
        }
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        try {
            return Didomi.getInstance().getCurrentUserStatus().getRegulation() != Regulation.NONE;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onConsentChecked(@Nullable Runnable consentCollected, @Nullable Runnable error, String source) {
        consentCallbacks.add(consentCollected);
        denyCallbacks.add(error);
        try {
            Didomi commander = Didomi.getInstance();
            commander.onReady(() -> consentCallbacks.runAll());
            commander.onError(denyCallbacks::runAll);
        } catch (Exception e) {
            denyCallbacks.runAll();
        }
    }

    @Override
    public boolean hasStoredConsent() {
        boolean status = true;
        try {
            Didomi commander = Didomi.getInstance();

            String purposePrefsCached = prefs.getString("consent_cmp_config_didomi_purposes");
            if (!TextUtils.isEmpty(purposePrefsCached)) {
                Map<String, CurrentUserStatus.PurposeStatus> purposes = commander.getCurrentUserStatus().getPurposes();
                for (String purpose : purposePrefsCached.split(",")) {
                    purpose = purpose.trim();
                    if (!purposes.containsKey(purpose)) {
                        status = false;
                        break;
                    }
                    CurrentUserStatus.PurposeStatus purposeStatus = purposes.get(purpose);
                    status = purposeStatus == null || purposeStatus.getEnabled();
                    if (!status) break;
                }
            }

            if (status) {
                String vendorPrefsCached = prefs.getString("consent_cmp_config_didomi_vendors");
                if (!TextUtils.isEmpty(vendorPrefsCached)) {
                    Map<String, CurrentUserStatus.VendorStatus> vendors = commander.getCurrentUserStatus().getVendors();
                    for (String vendor : vendorPrefsCached.split(",")) {
                        vendor = vendor.trim();
                        if (!vendors.containsKey(vendor)) {
                            status = false;
                            break;
                        }
                        CurrentUserStatus.VendorStatus vendorStatus = vendors.get(vendor);
                        status = vendorStatus == null || vendorStatus.getEnabled();
                        if (!status) break;
                    }
                }
            }

            return status;
        } catch (Exception e) {
            // do nothing
        }
        return status;
    }

    /**
     * Marks consent as shown on both show and hide; on hide it detaches all tracked notice
     * listeners, itself included, before running dismiss, so later hides do not run the callback
     * again.
     */
    public void addNoticeListener(@Nullable Runnable dismiss, @Nullable String source) {
        Didomi commander = Didomi.getInstance();
        final EventListener listener = new EventListener() {
            @Override
            public void hideNotice(@NonNull HideNoticeEvent event) {
                super.hideNotice(event);
                prefs.markConsentShown();
                reset();
                if (dismiss != null) dismiss.run();
            }

            @Override
            public void showNotice(@NonNull ShowNoticeEvent event) {
                super.showNotice(event);
                prefs.markConsentShown();
            }
        };
        commander.addEventListener(listener);
        addListener(listener);
    }
}
