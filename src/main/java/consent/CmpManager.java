/*
 * Central consent coordinator: it picks one CmpProvider lazily from stored preference values,
 * forwards consent queries and UI requests to it, and decides from a stored timestamp and capping
 * settings whether a consent window is due. Most public methods go through getProvider, so the
 * first such call fixes the provider until useGalsarelProvider replaces it. Shared state lives in
 * Prefs: the consent_show_timestamp key is read by all three capping checks and removed by each
 * clear method. Results of the consent UI come back through onTermsAccepted, while analytics and
 * ad SDK flags are applied in updateAnalyticsConsent.
 */
package consent;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.cover.ToastUtils;

import com.bugsnag.android.Severity;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import logging2.Logger;

import util.log.LogHelper;

import java.util.EnumMap;
import java.util.Map;

public class CmpManager {

    /**
     * Set by the constructor rather than created on demand, so getInstance returns null until a
     * CmpManager has been constructed; volatile makes the reference visible across threads.
     * Constructing a second manager replaces it.
     */
    private static volatile CmpManager instance;
    private final LogHelper.TagBuilder log = LogHelper.create("CmpManager");

    private final Application app;
    private final Prefs prefs;
    /**
     * One-shot flag written by setPending and read-and-cleared by consumePending.
     */
    private boolean pending = false;
    /**
     * Both recollect values stay 0 unless consent_force_status is 1 when getProvider first builds
     * a provider; with 0 here, hasRecollectRequest is false.
     */
    private long recollectTime;
    private long recollectSavedTime;
    private CmpProvider provider;

    public CmpManager(Application application) {
        instance = this;
        this.app = application;
        prefs = Prefs.getInstance(application.getApplicationContext());
    }

    @Nullable
    public static CmpManager getInstance() {
        return instance;
    }

    /**
     * Static entry point that does nothing when no manager has been constructed yet.
     */
    public static void dispatch(int action) {
        CmpManager manager = getInstance();
        if (manager != null) manager.onDispatch(action);
    }

    private void onDispatch(int action) {
    }

    /**
     * Reports only when prefs enable CMP error reporting; the logged line records source, consent
     * status, provider and CMP name, and the exception is sent with INFO severity.
     */
    private void logInitError(@NonNull String source) {
        if (prefs.isReportCmpErrors()) {
            Logger.log("Source: " + source + ", ConsentStatus: " + prefs.getPropertiesConsentStatus() + ", ConsentProvider: " + prefs.getPropertiesConsentProvider() + "" + prefs.getConsentCmp());
            Logger.logError(new Exception("CMP Init Error"), Severity.INFO);
        }
    }

    /**
     * Builds the provider once and caches it; synchronized so two threads cannot build two.
     * Consent mode 0 gets DidomiCmpProvider2; otherwise the stored CMP name decides: "google"
     * gives GoogleCmpProvider, "didomi" gives DidomiCmpProvider, and "galsarel" or any other name
     * falls back to DidomiCmpProvider2. Example: mode 1 with name "didomi" yields
     * DidomiCmpProvider. Each provider gets a CmpManagerRef wrapping this manager.
     */
    @NonNull
    private synchronized CmpProvider getProvider() {
        if (provider == null) {
            // Read only while no provider exists, so later pref changes are not picked up by this
            // manager once a provider is cached.
            if (prefs.getInt("consent_force_status", 0) == 1) {
                recollectTime = prefs.getLong("consent_force_recollect", 0L);
                recollectSavedTime = prefs.getLong("consent_force_recollect_saved", 0L);
            }

            if (prefs.getConsentCmpStatus() == 0) {
                provider = new DidomiCmpProvider2(app, prefs, new CmpManagerRef(this));
            } else {
                String providerName = prefs.getConsentCmp();
                switch (providerName) {
                    case "google":
                        provider = new GoogleCmpProvider(app, prefs, new CmpManagerRef(this));
                        break;
                    case "didomi":
                        provider = new DidomiCmpProvider(app, prefs, new CmpManagerRef(this));
                        break;
                    case "galsarel":
                    default:
                        provider = new DidomiCmpProvider2(app, prefs, new CmpManagerRef(this));
                        break;
                }
            }
        }
        return provider;
    }

    public boolean isConsentSupported() {
        return prefs.isTermsAccepted();
    }

    public boolean isProviderSet() {
        return provider != null;
    }

    public boolean isGalsarelProvider() {
        return provider instanceof DidomiCmpProvider2;
    }

    /**
     * Checks the field first so that asking about readiness never forces a provider to be created.
     */
    public boolean isProviderReady() {
        if (provider == null) return false;
        return getProvider().isFormReady();
    }

    public boolean isRegulationRequired() {
        return getProvider().isPrivacyOptionsRequired();
    }

    /**
     * Same guard as isProviderReady: no provider means no visible notice.
     */
    public boolean isNoticeVisible() {
        if (provider == null) return false;
        return getProvider().isFormShowing();
    }

    /**
     * True for any provider whose name is not "galsarel"; DidomiCmpProvider reports "didomi", so
     * it counts.
     */
    public boolean isNonGalsarelProvider(String source) {
        return !"galsarel".equals(getProvider().getName());
    }

    /**
     * A CMP window is needed only where a privacy regulation applies and the active provider is
     * not the "galsarel" one.
     */
    public boolean isCmpWindowNeeded() {
        return isRegulationRequired() && isNonGalsarelProvider("CmpManager.isCmpWindowNeeded");
    }

    /**
     * Gates run in order: consent mode must be 1, a window must be needed, the stored show
     * timestamp must not be negative, the provider must report that status should be collected,
     * and CMP capping must be on with its interval elapsed. A negative stored timestamp therefore
     * suppresses the window completely.
     */
    public boolean isCmpWindowDue() {
        if (getConsentMode() != 1) return false;
        if (!isCmpWindowNeeded()) return false;
        if (prefs.getLong("consent_show_timestamp", 0L) < 0L) return false;
        if (!shouldCollectStatus()) return false;
        return prefs.isConsentCappingCmpStatusOn() && isCmpCappingElapsed();
    }

    /**
     * Same opening gates as isCmpWindowDue, but returns false once consent is given, and uses
     * consent_capping_status with the general capping interval instead of the provider's
     * collection flag.
     */
    public boolean isCappingWindowDue() {
        if (getConsentMode() != 1) return false;
        if (!isCmpWindowNeeded()) return false;
        if (prefs.getLong("consent_show_timestamp", 0L) < 0L) return false;
        if (isConsentGiven()) return false;
        return prefs.getInt("consent_capping_status", 0) == 1 && isCappingElapsed();
    }

    /**
     * Play variant of isCappingWindowDue, driven by consent_capping_play_status and the play
     * capping interval.
     */
    public boolean isPlayCappingDue() {
        if (getConsentMode() != 1) return false;
        if (!isCmpWindowNeeded()) return false;
        if (prefs.getLong("consent_show_timestamp", 0L) < 0L) return false;
        if (isConsentGiven()) return false;
        return prefs.getInt("consent_capping_play_status", 0) == 1 && isPlayCappingElapsed();
    }

    /**
     * Elapsed when no timestamp is stored (0) or when whole seconds since it reach the interval.
     * Example: timestamp 1,000,000 ms and now 1,095,500 ms give 95 s, elapsed for an interval of
     * 90 but not for 100. An interval of 0 makes any past timestamp elapsed.
     */
    public boolean isCmpCappingElapsed() {
        long now = System.currentTimeMillis();
        long since = prefs.getLong("consent_show_timestamp", 0L);
        return since == 0L || (now - since) / 1000L >= getCappingCmpTime();
    }

    /**
     * All three elapsed checks share one timestamp, so clearing it resets the CMP, general and
     * play clocks together.
     */
    public boolean isPlayCappingElapsed() {
        long now = System.currentTimeMillis();
        long since = prefs.getLong("consent_show_timestamp", 0L);
        return since == 0L || (now - since) / 1000L >= getCappingPlayTime();
    }

    public boolean isCappingElapsed() {
        long now = System.currentTimeMillis();
        long since = prefs.getLong("consent_show_timestamp", 0L);
        return since == 0L || (now - since) / 1000L >= getCappingTime();
    }

    /**
     * Returns the flag and clears it, so a pending request is reported to at most one caller.
     */
    public boolean consumePending() {
        boolean pending = this.pending;
        this.pending = false;
        return pending;
    }

    /**
     * With a ready provider, consent counts as given when no regulation applies, or else when the
     * provider reports stored consent; before that it falls back to the persisted consent status,
     * where 1 means given.
     */
    public boolean isConsentGiven() {
        if (isProviderSet() && isProviderReady()) {
            if (getProvider().isPrivacyOptionsRequired()) {
                return getProvider().hasStoredConsent();
            }
            return true;
        }
        return prefs.getPropertiesConsentStatus() == 1;
    }

    /**
     * Intervals are in seconds, matching the elapsed checks' division of milliseconds by 1000; a
     * missing key yields 0.
     */
    private int getCappingTime() {
        return prefs.getInt("consent_capping_time", 0);
    }

    private int getCappingCmpTime() {
        return prefs.getInt("consent_capping_cmp_time", 0);
    }

    private int getCappingPlayTime() {
        return prefs.getInt("consent_capping_play_time", 0);
    }

    /**
     * Persists the current recollect time as the saved one, which makes hasRecollectRequest false
     * until a newer recollect time is loaded.
     */
    public void saveRecollectTime() {
        prefs.putLong("consent_force_recollect_saved", recollectSavedTime = recollectTime);
    }

    /**
     * A request exists only once a save has happened (saved above 0) and the recollect time has
     * moved past it. Example: saved 100 and recollect 150 give true; saved 0 gives false whatever
     * recollect is.
     */
    public boolean hasRecollectRequest() {
        return recollectSavedTime > 0L && recollectTime > recollectSavedTime;
    }

    /**
     * Completion path of both consent UI flows: records that the CMP window succeeded and the
     * terms were accepted, saves consent from settings, and runs the callback last so it sees the
     * updated prefs.
     */
    public void onTermsAccepted(@Nullable Runnable onConsentChecked, boolean isPrivacy) {
        prefs.markCmpWindowOk();
        prefs.putBoolean("terms_accepted", true);
        prefs.saveConsentFromSettings(this);
        if (onConsentChecked != null) onConsentChecked.run();
    }

    /**
     * The provider decides when the callbacks run; DidomiCmpProvider queues them until its SDK
     * reports ready or error.
     */
    public void runWhenReady(@Nullable Runnable onReady, @Nullable Runnable onError, String source) {
        getProvider().onConsentChecked(onReady, onError, source);
    }

    /**
     * Removing the key makes the timestamp read as 0, which every elapsed check treats as elapsed.
     */
    public void clearCappingTimestamp(@NonNull String source) {
        prefs.removeKey("consent_show_timestamp");
    }

    public void clearCmpTimestamp(@NonNull String source) {
        prefs.removeKey("consent_show_timestamp");
    }

    /**
     * Clears only when CMP capping is on and its interval has passed.
     */
    public void clearCmpTimestampIfDue() {
        if (prefs.isConsentCappingCmpStatusOn() && isCmpCappingElapsed())
            clearCmpTimestamp("");
    }

    public void clearCappingTimestampIfDue() {
        if (prefs.getInt("consent_capping_status", 0) == 1 && isCappingElapsed())
            clearCappingTimestamp("");
    }

    public void clearPlayTimestamp(@NonNull String source) {
        prefs.removeKey("consent_show_timestamp");
    }

    public void clearPlayCappingIfDue() {
        if (prefs.getInt("consent_capping_play_status", 0) == 1 && isPlayCappingElapsed())
            clearPlayTimestamp("");
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Once the provider's consent UI finishes, onTermsAccepted runs with isPrivacy false and then
     * the caller's callback.
     */
    public void showCmpUi(FragmentActivity activity, @Nullable Runnable onConsentChecked) {
        getProvider().ensureConsent(activity, () -> onTermsAccepted(onConsentChecked, false));
    }

    /**
     * Returns the provider's hasConsent result; DidomiCmpProvider maps that to whether the user
     * status should be collected.
     */
    public boolean shouldCollectStatus() {
        return getProvider().hasConsent();
    }

    /**
     * Without an applicable regulation no form is shown; a toast with the CMP init error string
     * appears instead.
     */
    public void showPrivacyOptions(FragmentActivity activity, @Nullable Runnable onConsentChecked) {
        if (isRegulationRequired()) {
            getProvider().showPrivacyForm(activity, () -> onTermsAccepted(onConsentChecked, true));
        } else {
            ToastUtils.showToast(activity, R.string.user_choices_error_cmp_init, false);
        }
    }

    public void init(@Nullable Activity activity) {
        initIfNeeded(activity, null);
    }

    public void initIfNeeded(@Nullable Activity activity, @Nullable ConsentCallback callback) {
        // Migration runs only before a provider exists, so it can still affect the choice
        // getProvider makes below.
        if (provider == null) prefs.migrateConsentCmp();
        // On error the caller's callback runs first, then the failure is reported through
        // logInitError.
        ConsentCallback wrapped = new ConsentCallback() {
            @Override
            public void onError() {
                if (callback != null) callback.onError();
                logInitError("initIfNeeded");
            }

            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }
        };
        getProvider().requestConsentUpdate(activity, wrapped);
    }

    public void hideNotice() {
        // No provider means nothing to hide, and this call never creates one.
        if (provider != null) getProvider().clearPending();
    }

    public int getConsentMode() {
        return prefs.getConsentCmpStatus();
    }

    public int getCmpCappingType() {
        return prefs.getConsentCappingCmpType();
    }

    public int getPlayCappingType() {
        return prefs.getConsentCappingPlayType();
    }

    public int getCappingType() {
        return prefs.getConsentCappingType();
    }

    /**
     * When set, the config slogan value overrides the passed statuses: 1 grants everything, 2
     * denies everything, other values keep the inputs. Example: inputs DENIED, DENIED, false with
     * slogan 1 become GRANTED for all four consent types and ads true. Errors are logged, not
     * thrown.
     */
    public void updateAnalyticsConsent(FirebaseAnalytics.ConsentStatus storage, FirebaseAnalytics.ConsentStatus user, boolean personalised, String source) {
        try {
            FirebaseAnalytics.ConsentStatus analyticsStatus = storage;
            FirebaseAnalytics.ConsentStatus adStatus = user;
            boolean ads = personalised;
            if (prefs.getConfigSloganValue() != null) {
                switch (prefs.getConfigSloganValue()) {
                    case 1:
                        analyticsStatus = FirebaseAnalytics.ConsentStatus.GRANTED;
                        adStatus = FirebaseAnalytics.ConsentStatus.GRANTED;
                        ads = true;
                        break;
                    case 2:
                        analyticsStatus = FirebaseAnalytics.ConsentStatus.DENIED;
                        adStatus = FirebaseAnalytics.ConsentStatus.DENIED;
                        ads = false;
                        break;
                }
            }
            FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
            // Collection is switched on regardless of consent; the consent map set below limits
            // what may be stored.
            firebase.setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> mappings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            mappings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStatus);
            // The three ad-related consent types all follow the user status; only
            // ANALYTICS_STORAGE uses the storage status.
            mappings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStatus);
            mappings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adStatus);
            mappings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adStatus);
            firebase.setConsent(mappings);
            // The ads flag drives the Facebook SDK: auto-init, app-event logging and advertiser ID
            // collection follow it, while full initialization and the deferred app-link fetch
            // happen only when it is true.
            FacebookSdk.setAutoInitEnabled(ads);
            if (ads) FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(ads);
            FacebookSdk.setAdvertiserIDCollectionEnabled(ads);
            if (ads) AppLinkData.fetchDeferredAppLinkData(app, data -> {
            });
            // Only the consentChanged source marks consents saved here; updateAnalyticsIfNeeded
            // sets the mark itself before calling in.
            if ("consentChanged".equals(source)) prefs.markAnalyticsConsentsSaved();
        } catch (Exception e) {
            Logger.logError(e, Severity.ERROR);
        }
    }

    public void updateAnalytics() {
        updateAnalyticsIfNeeded(false);
    }

    /**
     * With DidomiCmpProvider2 this pushes whenever consents are not yet saved; with any other or
     * no provider it also needs the CMP window to have succeeded; force bypasses both. Example:
     * another provider, window ok, not saved runs; window not ok is skipped unless forced. The
     * personalized-ads preference defaults to true when unset.
     */
    public void updateAnalyticsIfNeeded(boolean force) {
        boolean galsarel = isGalsarelProvider();
        boolean saved = prefs.isAnalyticsConsentsSaved();
        boolean cmpOk = prefs.isCmpWindowOk();
        if ((galsarel && !saved) || (!galsarel && cmpOk && !saved) || force) {
            prefs.markAnalyticsConsentsSaved();
            boolean personalised = prefs.isPersonalizedAdsOrDefault(true);
            updateAnalyticsConsent(
                    personalised ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED,
                    personalised ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED,
                    personalised,
                    "updateAnalyticsFlagsIfNeeded"
            );
        }
    }

    /**
     * Only hands the callbacks to the provider; DidomiCmpProvider queues them until a later
     * onConsentChecked call hooks its queues to SDK ready and error.
     */
    public void registerCallbacks(@Nullable Runnable onConsentChecked, @Nullable Runnable onError) {
        getProvider().whenConsentChecked(onConsentChecked, onError);
    }

    public void removeListeners() {
        getProvider().reset();
    }

    public void useGalsarelProvider() {
        // Keeps an existing DidomiCmpProvider2; otherwise replaces whatever getProvider had
        // chosen.
        if (provider instanceof DidomiCmpProvider2) return;
        provider = new DidomiCmpProvider2(app, prefs, new CmpManagerRef(this));
    }

    @NonNull
    public String getProviderName() {
        return getProvider().getName();
    }

    /**
     * Consent is not collected before the terms are accepted.
     */
    public boolean isBlocked() {
        return !isConsentSupported();
    }

    public boolean hasConsentData() {
        // Checks the field so a missing provider yields false without creating one.
        return provider != null && getProvider().hasStoredConsent();
    }

    // The consent manager's names (GalsarelApp.getConsentManager, getPrivacyManager) on this one CMP.

    @NonNull
    public CmpManager getCmpManager() {
        return this;
    }

    public void attachActivity(@Nullable Activity activity) {
        init(activity);
    }

    public void initialize(@Nullable Runnable onReady, @Nullable Runnable onError, String source) {
        runWhenReady(onReady, onError, source);
    }

    /**
     * Goes through showPrivacyOptions, so it shows only a toast when no regulation applies.
     */
    public void showConsentForm(FragmentActivity activity, @Nullable Runnable onClosed) {
        showPrivacyOptions(activity, onClosed);
    }

    public boolean hasConsent() {
        return isConsentGiven();
    }

    public boolean isPersonalizationAllowed() {
        // Needs given consent plus the personalized-ads preference, which defaults to true.
        return isConsentGiven() && prefs.isPersonalizedAdsOrDefault(true);
    }

    public void applyConsent(boolean granted) {
        // One status is used for storage and user consent; the slogan override in
        // updateAnalyticsConsent still applies.
        FirebaseAnalytics.ConsentStatus status = granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        updateAnalyticsConsent(status, status, granted, "applyConsent");
    }

    public void flushSettings() {
        prefs.saveConsentFromSettings(this);
    }

    public void reset() {
        removeListeners();
    }
}
