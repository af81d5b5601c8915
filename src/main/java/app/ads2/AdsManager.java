/*
 * Static helper that resolves ad unit IDs for each slot, starts the Google Mobile Ads SDK when
 * consent and purchase state allow it, passes GDPR consent to mediation SDKs, and keeps the SDK's
 * mute flag in step with a stored preference. Each unit ID getter checks in the same order: first
 * a disabled-ads branch, then a non-blank ID stored in Prefs, then a built-in default run through
 * decodeUnitId. initMobileAds sets the shared volatile fields from a background thread and from
 * its completion callback. updateAppMuted does nothing until that callback has marked the SDK
 * initialized, and consent is applied before initialize and again after it completes.
 */
package app.ads2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.bugsnag.android.Severity;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.hv.galsarel.proto.prefs.Prefs;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import app.cover.ThreadUtils;
import billing.store.BillingPrefsStore;
import logging2.Logger;

import java.util.Map;

import org.json.JSONObject;

import android.preference.PreferenceManager;

@SuppressLint("VisibleForTests")
public class AdsManager {

    /**
     * Turns the four AdRequest error codes into labels for logs; any other code, including a newer
     * one, gives "Unknown".
     */
    public static String getErrorName(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                return "INTERNAL_ERROR";
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                return "INVALID_REQUEST";
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                return "NETWORK_ERROR";
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                return "NO_FILL";
            }
        }
        return "Unknown";
    }

    @NonNull
    public static String getEmptyUnitId() {
        return "";
    }

    /**
     * Default built through decodeUnitId; the slot getters return it for native format while ads
     * are disabled.
     */
    @NonNull
    public static String getDefaultUnitId() {
        return decodeUnitId("");
    }

    @NonNull
    public static String getFallbackUnitId() {
        return decodeUnitId("");
    }

    @NonNull
    public static String getSafeUnitId(@NonNull Context c) {
        if (isAdsDisabled(c)) {
            return getDefaultUnitId();
        }

        return decodeUnitId("");
    }

    /**
     * A stored "ads_units_favorite_id" wins when it has a non-whitespace character; a value such
     * as "  " counts as unset and falls through to the built-in default.
     */
    @NonNull
    public static String getFavoriteUnitId(@NonNull Context c) {
        if (isAdsDisabled(c)) {
            return getDefaultUnitId();
        }

        String unitId = Prefs.getInstance(c).getString("ads_units_favorite_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }

        return decodeUnitId("");
    }

    @NonNull
    public static String getBlankId() {
        return "";
    }

    /**
     * Resolution order: when ads are disabled, a native format wins over type, and otherwise the
     * size type picks a default. Next comes the stored "ads_bottom_high_unit_id", and last a
     * default chosen by format. The mid and low getters below repeat this with their own keys.
     */
    @SuppressLint("SwitchIntDef")
    @NonNull
    public static String getBottomHighUnitId(@NonNull Context c, int type, @Nullable String format) {
        if (isAdsDisabled(c)) {
            if (AdConfig.FORMAT_NATIVE.equals(format)) {
                return getDefaultUnitId();
            }
            switch (type) {
                case AdConfig.TYPE_320_480: {
                    return decodeUnitId("");
                }
                case AdConfig.TYPE_320_50: {
                    return decodeUnitId("");
                }
                default: {
                    return decodeUnitId("");
                }
            }
        }

        // prefs
        String unitId = Prefs.getInstance(c).getString("ads_bottom_high_unit_id");
        // The trim only decides blankness; the stored value is returned untrimmed, so " id " comes
        // back with its spaces.
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }

        // default
        if (AdConfig.FORMAT_NATIVE.equals(format)) {
            return decodeUnitId("");
        }
        return decodeUnitId("");
    }

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static String getBottomMidUnitId(@NonNull Context c, int type, @Nullable String format) {
        if (isAdsDisabled(c)) {
            if (AdConfig.FORMAT_NATIVE.equals(format)) {
                return getDefaultUnitId();
            }
            switch (type) {
                case AdConfig.TYPE_320_480: {
                    return decodeUnitId("");
                }
                case AdConfig.TYPE_320_50: {
                    return decodeUnitId("");
                }
                default: {
                    return decodeUnitId("");
                }
            }
        }

        // prefs
        String unitId = Prefs.getInstance(c).getString("ads_bottom_mid_unit_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }

        // default
        if (AdConfig.FORMAT_NATIVE.equals(format)) {
            return decodeUnitId("");
        }
        return decodeUnitId("");
    }

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static String getBottomLowUnitId(@NonNull Context c, int type, @Nullable String format) {
        if (isAdsDisabled(c)) {
            if (AdConfig.FORMAT_NATIVE.equals(format)) {
                return getDefaultUnitId();
            }
            switch (type) {
                case AdConfig.TYPE_320_480: {
                    return decodeUnitId("");
                }
                case AdConfig.TYPE_320_50: {
                    return decodeUnitId("");
                }
                default: {
                    return decodeUnitId("");
                }
            }
        }

        // prefs
        String unitId = Prefs.getInstance(c).getString("ads_bottom_low_unit_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }

        // default
        if (AdConfig.FORMAT_NATIVE.equals(format)) {
            return decodeUnitId("");
        }
        return decodeUnitId("");
    }

    /**
     * Same order as the bottom getters, but reads "ads_units_player_banner_id"; the settings
     * getter below uses "ads_units_settings_banner_id".
     */
    @SuppressLint("SwitchIntDef")
    public static String getPlayerBannerUnitId(@NonNull Context context, int type, @Nullable String format) {
        if (isAdsDisabled(context)) {
            if (AdConfig.FORMAT_NATIVE.equals(format)) {
                return getDefaultUnitId();
            }
            switch (type) {
                case AdConfig.TYPE_320_480: {
                    return decodeUnitId("");
                }
                case AdConfig.TYPE_320_50: {
                    return decodeUnitId("");
                }
                default:
                    return decodeUnitId("");
            }
        }

        String unitId = Prefs.getInstance(context).getString("ads_units_player_banner_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }

        if (AdConfig.FORMAT_NATIVE.equals(format)) {
            return decodeUnitId("");
        }
        return decodeUnitId("");
    }

    @SuppressLint("SwitchIntDef")
    public static String getSettingsBannerUnitId(@NonNull Context context, int type, @Nullable String format) {
        if (isAdsDisabled(context)) {
            if (AdConfig.FORMAT_NATIVE.equals(format)) {
                return getDefaultUnitId();
            }
            switch (type) {
                case AdConfig.TYPE_320_480: {
                    return decodeUnitId("");
                }
                case AdConfig.TYPE_320_50: {
                    return decodeUnitId("");
                }
                default:
                    return decodeUnitId("");
            }
        }

        String unitId = Prefs.getInstance(context).getString("ads_units_settings_banner_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }
        if (AdConfig.FORMAT_NATIVE.equals(format)) {
            return decodeUnitId("");
        }
        return decodeUnitId("");
    }

    /**
     * Has no format or size branch: a non-blank stored "ads_rewarded_id" is used when present,
     * otherwise a decoded default.
     */
    public static String getRewardedUnitId(@NonNull Context context) {
        if (isAdsDisabled(context)) {
            return decodeUnitId("");
        }
        String unitId = Prefs.getInstance(context).getString("ads_rewarded_id");
        if (unitId != null && !TextUtils.isEmpty(unitId.trim())) {
            return unitId;
        }
        return decodeUnitId("");
    }

    /**
     * Set only in the initialization callback and read from other threads; volatile makes the
     * write visible to them without locking.
     */
    private static volatile boolean mobileAdsInitialized = false;

    /**
     * Starts at 1, becomes 4 when an init attempt begins, 2 when the completion callback fires,
     * and 3 if initialize throws.
     */
    private static volatile int initState = 1;

    /**
     * Last mute value passed to MobileAds.setAppMuted, used to skip repeat calls; null means no
     * value is recorded.
     */
    private static Boolean appMuted = null;

    /**
     * If shouldInitMobileAds is false, onInitTask runs at once on the caller's thread. Otherwise
     * initialize runs on a background thread, and onInitTask is posted to the main thread once the
     * completion callback fires or once initialize throws.
     */
    public static synchronized void initMobileAds(@NonNull final Activity activity, @Nullable final Runnable onInitTask) {
        final long timeStart = SystemClock.elapsedRealtime();

        boolean needInit = shouldInitMobileAds(activity);

        if (needInit) {

            initState = 4;
            // Consent reaches the PAG and MBridge SDKs before MobileAds.initialize, so their
            // adapters start with the user's choice.
            applyGdprConsent(activity);

            Logger.log("initMobileAds: preInitMediationAdapters: " + (SystemClock.elapsedRealtime() - timeStart) + "");

            final long timeSetInit = SystemClock.elapsedRealtime();

            long timeMa = SystemClock.elapsedRealtime();

            ThreadUtils.executeInBackground(() -> {
                try {
                    // Marks the SDK initialized before calling updateAppMuted, which returns early
                    // while the flag is still false.
                    OnInitializationCompleteListener listener = initializationStatus -> {
                        mobileAdsInitialized = true;
                        initState = 2;
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        if (!statusMap.isEmpty()) {
                            for (String adapter : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapter);
                                if (status != null) {
                                    Logger.log("MobileAds: adapter=" + adapter + ", state=" + status.getInitializationState() + ", desc=" + status.getDescription());
                                }
                            }
                        }

                        // AppLovin and InMobi consent is applied only after initialization
                        // completes.
                        applyThirdPartyConsent(activity);

                        updateAppMuted(activity, "initMobileAds");

                        if (onInitTask != null) {
                            ThreadUtils.runOnMainThread(onInitTask);
                        }
                    };
                    MobileAds.initialize(activity, listener);

                } catch (Exception e) {
                    initState = 3;
                    Logger.logError(e, Severity.WARNING);
                    if (onInitTask != null) {
                        ThreadUtils.runOnMainThread(onInitTask);
                    }
                }

                // Measures only the time the initialize call took on this thread, not the time
                // until the completion callback.
                long timeMaEnd = SystemClock.elapsedRealtime() - timeMa;
                long timeInit = SystemClock.elapsedRealtime() - timeStart;

                Logger.log("initMobileAds: init MobileAds: " + timeMaEnd + "");
                Logger.log("initMobileAds: init total: " + timeInit + "");
            });
        } else {
            if (onInitTask != null) {
                onInitTask.run();
            }
        }
    }

    public static boolean isMobileAdsInitialized() {
        return mobileAdsInitialized;
    }

    /**
     * Needs all four: not yet initialized, ads init done, terms accepted and no purchase; a user
     * who has purchased never gets initialized.
     */
    public static boolean shouldInitMobileAds(Context context) {
        Prefs prefs = Prefs.getInstance(context);
        return (!isMobileAdsInitialized() && prefs.isAdsInitDone() && prefs.isTermsAccepted() && !new BillingPrefsStore(context).isPurchased());
    }

    public static boolean isAdsDisabled(Context context) {
        return false;
    }

    /**
     * Builds a request with an empty extras bundle attached to AdMobAdapter.
     */
    public static AdRequest createAdRequest(@NonNull Context context) {
        Bundle bundle = new Bundle();
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
    }

    /**
     * Maps checkPersonalizedAds to 1 or 0. Each SDK call has its own try, so a failure in one does
     * not stop the other; a PAG failure is ignored silently, while an MBridge failure is logged as
     * a warning.
     */
    public static void applyGdprConsent(Context context) {
        int consent = Prefs.getInstance(context).checkPersonalizedAds() ? 1 : 0;
        try {
            PAGConfig.setGDPRConsent(consent);
        } catch (Exception ignored) {
        }
        try {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, consent);
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    /**
     * Passes the boolean consent to AppLovin, then builds the InMobi consent JSON on the main
     * thread with gdpr_consent_available set to true and gdpr_consent taken from default
     * SharedPreferences. If that read throws, gdpr_consent keeps the variable's initial value.
     */
    public static void applyThirdPartyConsent(@NonNull final Context context) {
        boolean consent = Prefs.getInstance(context).checkPersonalizedAds();
        try {
            AppLovinPrivacySettings.setHasUserConsent(consent, context);
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
        String _gdpr_consent_available = "gdpr_consent_available";
        String _gdpr_consent = "gdpr_consent";
        String gdpr_consent_available = "";
        String gdpr_consent;
        try {
            gdpr_consent_available = PreferenceManager.getDefaultSharedPreferences(context).getString("", "");
        } catch (Exception ignored) {
        }
        gdpr_consent = gdpr_consent_available;
        ThreadUtils.runOnMainThread(() -> {
            try {
                JSONObject jo = new JSONObject();
                jo.put(_gdpr_consent_available, true);
                jo.put("", "");
                jo.put(_gdpr_consent, gdpr_consent);
                InMobiConsent.updateGDPRConsent(jo);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Base64-decodes the input, makes a String from the bytes in the platform default charset, and
     * XORs each char with 6 (0b110). For example 'a' (0x61) becomes 'g' (0x67). Applying the XOR
     * twice gives back the original char.
     */
    public static String decodeUnitId(String e) {
        char[] c = new String(Base64.decode(e, Base64.DEFAULT)).toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= 0b110;
        }
        return String.valueOf(c);
    }

    /**
     * Does nothing before initialization. Traced cases: with a stored true and nothing applied
     * yet, true is applied. With a stored true that was already applied, nothing happens. With no
     * stored value but an earlier applied value, false is applied and recorded. With neither a
     * stored nor an applied value, nothing happens.
     */
    public static void updateAppMuted(@NonNull Context context, String source) {
        if (!isMobileAdsInitialized()) {
            return;
        }
        Boolean mutedToApply;
        Boolean savedMuted = Prefs.getInstance(context).getAdsMuted();
        if (savedMuted != null) {
            // The SDK call is skipped when the stored value equals the last one applied.
            mutedToApply = appMuted != null && appMuted == savedMuted ? null : savedMuted;
        } else {
            if (appMuted != null) {
                savedMuted = false;
                appMuted = null;
                mutedToApply = savedMuted;
            } else {
                mutedToApply = null;
            }
        }
        if (mutedToApply != null) {
            // appMuted is updated before the SDK call, so it keeps the new value even if
            // setAppMuted throws.
            try {
                appMuted = mutedToApply;
                MobileAds.setAppMuted(mutedToApply);
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }
}
