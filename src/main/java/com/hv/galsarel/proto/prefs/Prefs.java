/*
 * Wraps one key-value store (Prefs2) in a process-wide singleton that offers typed getters and
 * setters for app, ad, consent, player, theme and review settings. Defaults live in the getters,
 * so an absent key means "use the default", and removing a key is how most overrides are undone.
 * Ad frequency capping splits its state in two: capper objects track show counts, and this class
 * stores the wall-clock timestamps and interval settings that the time gates compare. Server
 * options are stored as one JSON string and decoded by Gson into AppConfigPrefs on every read. A
 * few getters also migrate legacy keys as they read them, so reading a value can write to the
 * store.
 */
package com.hv.galsarel.proto.prefs;

import app.ads.ExploreBuyConfig;
import app.ads.FavoriteAdParams;

import app.ads2.AppOpenFrequencyCapping;
import app.ads2.AutoplayAppOpenFrequencyCapping;
import app.ads2.InterstitialFrequencyCapping;
import app.ads2.RestartAppOpenFrequencyCapping;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.VariousHelper;
import app.log.Logger;
import app.remote2.RemoteConfig;
import app.theme.ThemeHelper;

import billing.store.BillingPrefsStore;
import consent.CmpManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hv.galsarel.base.R;
import com.hv.galsarel.services.PlayerService;

import com.hv.galsarel.data.api.responses.ConfigSyncResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import media.metadata.MetaDisplayFull;
import media.metadata.MetaDisplayNameOnly;
import media.metadata.MetaDisplayOneLine;
import media.metadata.MetaDisplayStatusOnly;
import media.metadata.MetaDisplayWithSubtitle;
import media.metadata.MetadataFactory;

/**
 * One instance per process, reached through getInstance, get, load or createInstance; all stored
 * state is in the backing store, and only the static fields and cached helper objects live in
 * memory.
 */
public class Prefs {

    /**
     * Application context taken in the constructor; it is used to build the cappers, to read
     * resources and system services, and for network and device checks.
     */
    private final Context context;

    /**
     * Backing key-value store that the put, get, hasKey and removeKey helpers delegate to; the
     * rest of the class reaches it only through those helpers.
     */
    private final Prefs2 store;
    /**
     * Created lazily by getGson and then reused for every JSON read and write in this class.
     */
    private Gson gson;
    /**
     * volatile, so a thread that reads a non-null reference also sees the fully constructed object
     * that createInstance published.
     */
    private static volatile Prefs instance;

    /**
     * Candidate output rates in ascending order; entry 0 (44100) is the fallback when the
     * preferred rate is unknown or unsupported, and getAvailableSampleRates filters this list by
     * device support.
     */
    private static final int[] sampleRates = {44100, 48000, 88200, 96000, 176400, 192000};


    /**
     * Static, so it outlives any one instance; clearAllFlags resets it to false and setInitialized
     * sets it to any value.
     */
    private static boolean initialized = false;

    /**
     * Static holder for a listener object, read and written only through getConfigListener and
     * setConfigListener, and kept for the life of the process.
     */
    private static RemoteConfig.PremiumContainer configListener = null;

    /**
     * AudioTrack.getMinBufferSize returns a negative error code for parameters the device cannot
     * handle, so a positive size means stereo 16-bit PCM output at this rate can be opened.
     * Example: 192000 on a device that stops at 48000 yields an error code and counts as
     * unsupported.
     */
    private boolean isSampleRateSupported(int rate) {
        return AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) > 0;
    }

    /**
     * Each capper is built on first use by its getter and then cached for the life of the
     * singleton; the cappers hold show counts, while the timestamps they are paired with are
     * stored under the ads_*_frequency_capping_timestamp keys.
     */
    private InterstitialFrequencyCapping interstitialCapper;
    private AppOpenFrequencyCapping appOpenCapper;
    private RestartAppOpenFrequencyCapping restartCapper;
    private AutoplayAppOpenFrequencyCapping autoplayCapper;

    /**
     * The lazy check is not synchronized; concurrent first calls may each build a Gson and the
     * last assignment wins, and the instances are interchangeable because the builder adds no
     * settings.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * The fast path returns without locking once the singleton exists; only the first calls go
     * through createInstance.
     */
    public static Prefs getInstance(@NonNull Context context) {
        if (instance == null) {
            return createInstance(context);
        }
        return instance;
    }

    /**
     * Alias of getInstance.
     */
    public static Prefs get(@NonNull Context context) {
        return getInstance(context);
    }

    /**
     * Callback used by load; it receives the singleton on the caller's thread before load returns.
     */
    public interface PreferencesCallback {
        void onPreferencesLoaded(Prefs prefs);
    }

    /**
     * Calls the callback synchronously with the singleton, creating it first if needed; nothing
     * here is deferred to another thread.
     */
    public static void load(@NonNull Context context, @NonNull PreferencesCallback callback) {
        callback.onPreferencesLoaded(getInstance(context));
    }

    /**
     * The object is built before the lock is taken, so racing first callers may each construct a
     * Prefs, but only the first to enter the lock is stored and every caller gets that stored
     * instance back.
     */
    public static Prefs createInstance(@NonNull Context context) {
        if (instance == null) {
            Prefs created = new Prefs(context);
            synchronized (Prefs.class) {
                if (instance == null) {
                    instance = created;
                }
            }
        }
        return instance;
    }

    private Prefs(@NonNull Context appContext) {
        // Keeping the application context rather than the caller's means this long-lived singleton
        // does not hold on to an Activity or Service.
        context = appContext.getApplicationContext();
        store = new Prefs2(context);
    }

    /**
     * Counter for ordinary app-open ads; it is reset together with
     * ads_app_open_frequency_capping_timestamp in resetAppOpenCapping.
     */
    @NonNull
    public AppOpenFrequencyCapping getAppOpenCapper() {
        if (appOpenCapper == null) {
            appOpenCapper = new AppOpenFrequencyCapping(context);
        }
        return appOpenCapper;
    }

    /**
     * Counter for restart app-open ads, type 3 in shouldShowCappedAd and applyCappingAction.
     */
    @NonNull
    public RestartAppOpenFrequencyCapping getRestartCapper() {
        if (restartCapper == null) {
            restartCapper = new RestartAppOpenFrequencyCapping(context);
        }
        return restartCapper;
    }

    /**
     * Counter for autoplay app-open ads, type 4 in shouldShowCappedAd and applyCappingAction.
     */
    public AutoplayAppOpenFrequencyCapping getAutoplayCapper() {
        if (autoplayCapper == null) {
            autoplayCapper = new AutoplayAppOpenFrequencyCapping(context);
        }
        return autoplayCapper;
    }

    /**
     * Counter for interstitials, checked by isInterstitialCappingPassed and reset by
     * resetInterstitialCapping.
     */
    @NonNull
    public InterstitialFrequencyCapping getInterstitialCapper() {
        if (interstitialCapper == null) {
            interstitialCapper = new InterstitialFrequencyCapping(context);
        }
        return interstitialCapper;
    }

    /**
     * True when terms were never answered (key absent) or when support communication is stored as
     * true; an absent support_communication key counts as false here. Example: terms_accepted
     * stored as false and support_communication absent gives false.
     */
    public boolean needsConsentAcceptance() {
        return !hasKey("terms_accepted") || isSupportCommunication(false);
    }

    public boolean isTermsAccepted() {
        return getBoolean("terms_accepted", false);
    }

    /**
     * App-start consent screen settings; the status counts as on only when it is exactly 1, and
     * the getters below fall back to 2 for buttons, 1 for type and 0 for force block when nothing
     * is stored.
     */
    public boolean isConsentAppStartStatusOn() {
        return getInt("consent_app_start_status", 0) == 1;
    }

    public int getConsentAppStartCloseButton() {
        return getInt("consent_app_start_close_button", 2);
    }

    public int getConsentAppStartBackButton() {
        return getInt("consent_app_start_back_button", 2);
    }

    public int getConsentAppStartType() {
        return getInt("consent_app_start_type", 1);
    }

    public int getConsentAppStartForceBlock() {
        return getInt("consent_app_start_force_block", 0);
    }

    public int getConsentCmpAgreeStatus() {
        return getInt("consent_cmp_agree_status", 0);
    }


    /**
     * Badge state keys default to 1, so a badge shows until a reset writes 0.
     */
    public boolean isLoginBadgeOn() {
        return getInt("login_badge_state", 1) == 1;
    }

    public boolean isMainBadgeOn() {
        return getInt("main_badge_state", 1) == 1;
    }

    /**
     * Writes 0, which hides the badge until the key is cleared.
     */
    public void resetMainBadge() {
        putInt("main_badge_state", 0);
    }

    /**
     * Removing the key brings the state back to its default of 1, so isMainBadgeOn becomes true
     * again.
     */
    public void clearMainBadge() {
        removeKey("main_badge_state");
    }

    public void resetPremiumIconBadge() {
        putInt("premium_icon_badge_state", 0);
    }

    public void clearPremiumIconBadge() {
        removeKey("premium_icon_badge_state");
    }

    /**
     * Time gate for app-open ads: a missing timestamp (0) passes at once; otherwise whole seconds
     * since the stored wall-clock time are compared with the configured interval. Example: stored
     * 1,000,000 ms, now 1,095,500 ms, interval 90 gives 95 s, which is at least 90, so it passes;
     * if the clock is set back and the difference is negative, it fails until time catches up.
     */
    public boolean isAppOpenCappingPassed() {
        boolean result = false;
        long currentTimestamp = System.currentTimeMillis();
        long lastShowTimestamp = getLong("ads_app_open_frequency_capping_timestamp", 0);
        if (lastShowTimestamp == 0) {
            result = true;
        } else {
            long diff = (currentTimestamp - lastShowTimestamp) / 1000L;
            if (diff >= getAppOpenCappingSeconds()) result = true;
        }

        return result;
    }

    /**
     * Same computation as isAppOpenCappingPassed, on the restart timestamp and the restart
     * interval key.
     */
    public boolean isRestartAppOpenCappingPassed() {
        boolean result = false;
        long currentTimestamp = System.currentTimeMillis();
        long lastShowTimestamp = getLong("ads_restart_app_open_frequency_capping_timestamp", 0);
        if (lastShowTimestamp == 0) {
            result = true;
        } else {
            long diff = (currentTimestamp - lastShowTimestamp) / 1000L;
            if (diff >= getRestartAppOpenCappingSeconds()) result = true;
        }

        return result;
    }

    /**
     * Same computation as isAppOpenCappingPassed, on the autoplay timestamp and the autoplay
     * interval key.
     */
    public boolean isAutoplayAppOpenCappingPassed() {
        boolean result = false;
        long currentTimestamp = System.currentTimeMillis();
        long lastShowTimestamp = getLong("ads_autoplay_app_open_frequency_capping_timestamp", 0);
        if (lastShowTimestamp == 0) {
            result = true;
        } else {
            long diff = (currentTimestamp - lastShowTimestamp) / 1000L;
            if (diff >= getAutoplayAppOpenCappingSeconds()) result = true;
        }

        return result;
    }

    /**
     * Type 3 is restart, type 4 is autoplay and any other value is the ordinary app-open ad. A
     * capping status other than 1 turns capping off for that type; when it is on, a capper below
     * its limit allows the ad and only a capped one defers to the time gate. Example: type 4,
     * status 1, autoplay capper capped, last show 30 s ago with a 60 s interval gives false.
     */
    @SuppressLint("SwitchIntDef")
    public boolean shouldShowCappedAd(int type) {

        int status = getFrequencyCappingStatus(type);
        if (status != 1) {
            return true;
        }

        switch (type) {
            case 3: {
                if (!getRestartCapper().isCapped()) {
                    return true;
                }
                return isRestartAppOpenCappingPassed();
            }

            case 4: {
                if (!getAutoplayCapper().isCapped()) {
                    return true;
                }
                return isAutoplayAppOpenCappingPassed();
            }

            default: {
                if (!getAppOpenCapper().isCapped()) {
                    return true;
                }
                return isAppOpenCappingPassed();
            }
        }
    }

    /**
     * Server flags from the additional config: each call decodes the stored JSON again, only the
     * value 1 counts as on, and a missing config or field gives the value in the final return,
     * here false.
     */
    public boolean isSaveAsFab() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.saveAsFab != null) {
            if (additionalConfig.saveAsFab == 1) return true;
        }
        return false;
    }

    public boolean isListRestart() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.listRestart != null) {
            if (additionalConfig.listRestart == 1) return true;
        }
        return false;
    }

    /**
     * Unlike the flags above, this one defaults to true when the server gave no value.
     */
    public boolean isSaveCappingShowInterstitial() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.saveCappingShowInterstitial != null) {
            return additionalConfig.saveCappingShowInterstitial == 1;
        }
        return true;
    }

    /**
     * Defaults to false when no config or field is stored.
     */
    public boolean isCacheInterstitialOnAutoplay() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.cacheInterstitialOnAutoplay != null) {
            return additionalConfig.cacheInterstitialOnAutoplay == 1;
        }
        return false;
    }

    /**
     * Defaults to false when no config or field is stored.
     */
    public boolean isReportCmpErrors() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.reportCmpErrors != null) {
            return additionalConfig.reportCmpErrors == 1;
        }
        return false;
    }

    /**
     * Defaults to true when no config or field is stored.
     */
    public boolean isInterstitialSingleton() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.interstitialSingleton != null) {
            return additionalConfig.interstitialSingleton == 1;
        }
        return true;
    }

    public boolean isFeatureStatusOn() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.featureStatus != null) {
            return additionalConfig.featureStatus == 1;
        }
        return true;
    }

    public boolean isReservedValueOn() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.reservedValue != null) {
            return additionalConfig.reservedValue == 1;
        }
        return true;
    }

    /**
     * Defaults to true when no config or field is stored.
     */
    public boolean isNextStatusOn() {
        AppConfigPrefs additionalConfig = getAdditionalConfig();
        if (additionalConfig != null && additionalConfig.nextStatus != null) {
            return additionalConfig.nextStatus == 1;
        }
        return true;
    }

    /**
     * Interstitial gate: a status other than 1 means no capping at all, and a counter below its
     * limit passes without looking at time; only a capped counter waits for the interval.
     */
    @SuppressLint("SwitchIntDef")
    public boolean isInterstitialCappingPassed() {
        if (getInterstitialCappingStatus() != 1) {
            return true;
        }

        if (getInterstitialCapper().isCapped()) {
            return isInterstitialFrequencyPassed();
        }
        return true;
    }

    /**
     * For the given type (3 restart, 4 autoplay, any other value app-open), clears that type's
     * counter and timestamp once its interval has elapsed, so counting starts again; while the
     * interval is still running nothing changes, and a capping status other than 1 skips all of
     * it.
     */
    @SuppressLint("SwitchIntDef")
    public void applyCappingAction(int type) {
        int status = getFrequencyCappingStatus(type);
        if (status != 1) {
            return;
        }

        switch (type) {
            case 3: {
                if (isRestartAppOpenCappingPassed()) {
                    resetRestartAppOpenCapping("TimeIsUp");
                }
                break;
            }

            case 4: {
                if (isAutoplayAppOpenCappingPassed()) {
                    resetAutoplayAppOpenCapping("TimeIsUp");
                }
                break;
            }

            default: {
                if (isAppOpenCappingPassed()) {
                    resetAppOpenCapping("TimeIsUp");
                }
                break;
            }

        }
    }

    /**
     * Same rule for interstitials: when capping is on and the interval has passed, or no timestamp
     * exists, the counter and timestamp are cleared.
     */
    public void resetInterstitialCappingIfNeeded() {
        if (getInterstitialCappingStatus() != 1) {
            return;
        }

        if (isInterstitialFrequencyPassed()) {
            resetInterstitialCapping("TimeIsUp");
        }
    }

    /**
     * Removing the timestamp makes the matching time gate pass until a new timestamp is set.
     */
    public void resetAppOpenCapping(@NonNull String reason) {
        getAppOpenCapper().resetCounter();
        removeKey("ads_app_open_frequency_capping_timestamp");
    }

    public void resetRestartAppOpenCapping(@NonNull String reason) {
        getRestartCapper().resetCounter();
        removeKey("ads_restart_app_open_frequency_capping_timestamp");
    }

    public void resetAutoplayAppOpenCapping(@NonNull String reason) {
        getAutoplayCapper().resetCounter();
        removeKey("ads_autoplay_app_open_frequency_capping_timestamp");
    }

    public void resetInterstitialCapping(@NonNull String reason) {
        getInterstitialCapper().resetCounter();
        removeKey("ads_interstitial_frequency_capping_timestamp");
    }

    /**
     * Timestamps are wall-clock milliseconds; the time gates subtract them from
     * System.currentTimeMillis, so values from elapsedRealtime must not be passed here.
     */
    public void setAppOpenCappingTimestamp(long onMs) {
        putLong("ads_app_open_frequency_capping_timestamp", onMs);
    }

    public void setRestartAppOpenCappingTimestamp(long onMs) {
        putLong("ads_restart_app_open_frequency_capping_timestamp", onMs);
    }

    public void setInterstitialCappingTimestamp(long onMs) {
        putLong("ads_interstitial_frequency_capping_timestamp", onMs);
    }

    /**
     * Interstitial interval check with the same shape as the app-open gates: no timestamp passes,
     * otherwise elapsed whole seconds must reach the stored interval, whose default of 0 lets any
     * non-negative gap pass.
     */
    public boolean isInterstitialFrequencyPassed() {
        boolean result = false;
        long currentTimestamp = System.currentTimeMillis();
        long lastShowTimestamp = getLong("ads_interstitial_frequency_capping_timestamp", 0);
        if (lastShowTimestamp == 0) {
            result = true;
        } else {
            long diff = (currentTimestamp - lastShowTimestamp) / 1000L;
            if (diff >= getInterstitialCappingSeconds()) result = true;
        }

        return result;
    }

    /**
     * Typed wrappers around the store; the put methods return this so calls can be chained, as in
     * putInt(a, 1).putBoolean(b, true).
     */
    public Prefs putBoolean(@NonNull String key, boolean val) {
        store.putBoolean(key, val);
        return this;
    }

    public boolean getBoolean(@NonNull String key, boolean defVal) {
        return store.getBoolean(key, defVal);
    }

    public Prefs putString(@NonNull String key, String val) {
        store.putString(key, val);
        return this;
    }

    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public String getString(@NonNull String key) {
        return store.getString(key, null);
    }

    @NonNull
    public String getStringOrDefault(@NonNull String key, @NonNull String def) {
        String s = store.getString(key, def);
        return s == null ? "" : s;
    }

    public Prefs putInt(@NonNull String key, int val) {
        store.putInt(key, val);
        return this;
    }

    public int getInt(@NonNull String key, int defVal) {
        return store.getInt(key, defVal);
    }

    public Prefs putFloat(@NonNull String key, float val) {
        store.putFloat(key, val);
        return this;
    }

    public float getFloat(@NonNull String key, float defVal) {
        return store.getFloat(key, defVal);
    }

    public Prefs putLong(@NonNull String key, long val) {
        store.putLong(key, val);
        return this;
    }

    public long getLong(@NonNull String key, long defVal) {
        return store.getLong(key, defVal);
    }

    /**
     * Tests presence only; a key stored with false or 0 still counts, and several checks below
     * rely on that.
     */
    public boolean hasKey(@NonNull String key) {
        return store.contains(key);
    }

    public void removeKey(@NonNull String key) {
        store.remove(key);
    }


    /**
     * Removes user-facing settings so their getters fall back to defaults; ad, consent,
     * review-count and user id keys are left in place. Also resets the static initialized flag.
     */
    public void clearAllFlags() {
        removeKey("allow_push_notifications_news");
        removeKey("allow_push_notifications_promo");
        removeKey("allow_mail_notifications_promo");
        removeKey("allow_mail_notifications_news");
        removeKey("player_auto_play_on_start");
        removeKey("player_ducking_volume");
        removeKey("review_stop_showing");
        removeKey("fav_layout_type");
        removeKey("player_stop_instead_of_volume_down");
        removeKey("player_alarm_use_system_volume");
        removeKey("player_ignore_af");
        removeKey("player_ignore_becoming_noisy");
        removeKey("player_auto_play_on_headset");
        removeKey("player_alarm_play_on_alarm_channel");
        removeKey("config_use_audiotrack");
        removeKey("config_audio_output_method");
        removeKey("config_use_sample_rate");
        removeKey("alarm_warn_showed");
        removeKey("player_buffer_size");
        removeKey("player_buffer_size_mobile");
        removeKey("player_show_station_tags");
        removeKey("theme");
        removeKey("theme_bg");
        removeKey("alarm_snooze_time");
        removeKey("player_keep_screen_on");
        removeKey("player_use_cellular_data");
        removeKey("player_show_covers");
        removeKey("stories_in_fav");
        removeKey("player_enable_sound_backup");
        removeKey("player_use_experimental_engine");
        removeKey("show_missing_alarm_info");
        removeKey("fav_sort_order");
        removeKey("user_bg_restricted_displayed");
        removeKey("player_stream_quality");
        removeKey("startup_tab");
        removeKey("media_display_impl");
        removeKey("startup_slogan_id");
        removeKey("theme_dynamic_v2");
        removeKey("config_assistant_icon");
        removeKey("theme_v2");
        initialized = false;
    }

    public void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Each setter treats null as "remove the key", so this returns every player and service
     * override to its getter's default, several of which depend on a VariousHelper device check.
     */
    public void clearAllOverrides() {
        setPreventPlayInBackground(null);
        setPreventPlayAfterTime(null);
        setPlayerKeepAudiomixWakelock(null);
        setPlayerServiceWakelock(null);
        setPlayerDelayedTransientMute(null);
        setPlayerServiceAlwaysFg(null);
        setBtAutostart(null);
        setPlayerStopAsync(null);
        setBassHardStop(null);
        setExperimentStopOnShutdown(null);
        setMediaMetadataDoubleUpdate(null);
    }

    public void markDbUpgradeNeeded() {
        putBoolean("db_upgrade_needed", true);
    }

    /**
     * Reads the flag itself, default false.
     */
    public boolean isDbUpgradeNeeded() {
        return getBoolean("db_upgrade_needed", false);
    }

    /**
     * Checks absence only, so once markDbUpgradeNeeded or markDbUpgradeDone has written the key
     * this returns false whatever the stored value is.
     */
    public boolean isDbUpgradeNotNeeded() {
        return !hasKey("db_upgrade_needed");
    }

    public void markDbUpgradeDone() {
        putBoolean("db_upgrade_needed", false);
    }

    public void clearFirstStationPlay() {
        putBoolean("app_first_station_play", false);
    }

    /**
     * Defaults to true, so every play counts as the first until clearFirstStationPlay stores
     * false.
     */
    public boolean isFirstStationPlay() {
        return getBoolean("app_first_station_play", true);
    }

    /**
     * An absent key counts as done (default 1); only a stored 0 turns off the ad checks that call
     * this.
     */
    public boolean isAdsInitDone() {
        return getInt("ads_init", 1) != 0;
    }

    /**
     * Constant false; no stored value is read.
     */
    public boolean isBannerEnabled() {
        return false;
    }

    /**
     * Requires both ads initialized and the bottom-banner flag, which defaults to on.
     */
    public boolean isBottomBannerEnabled() {
        return isAdsInitDone() && getBoolean("ads_units_bottom_banner", true);
    }

    public boolean isSettingsBannerEnabled() {
        return getBoolean("ads_settings_banner_enabled", true);
    }

    public boolean isAdsBannerTemporarilyDisabled() {
        return getBoolean("ads_banner_temporary_disabled", false);
    }

    public boolean isAdsInterstitialTemporarilyDisabled() {
        return getBoolean("ads_interstitial_temporary_disabled", false);
    }

    /**
     * Writes both flags at once, so a caller that wants to change one must pass the current value
     * of the other.
     */
    public void setAdsTemporaryDisabled(boolean banner, boolean interstitial) {
        putBoolean("ads_banner_temporary_disabled", banner);
        putBoolean("ads_interstitial_temporary_disabled", interstitial);
    }

    public boolean isAdsPlayerBannerEnabled() {
        return getBoolean("ads_player_banner_enabled", false);
    }

    public boolean isInterstitialAdsEnabled() {
        return isAdsInitDone() && getBoolean("ads_units_interstitial", true);
    }


// REWARDED

    public boolean isRewardedEnabled() {
        // Off unless a stored flag turns it on, and also off while ads are not initialized.
        return isAdsInitDone() && getBoolean("ads_rewarded_enabled", false);
    }

    public void markRewardedShown() {
        // Stores elapsedRealtime, the time since boot, not wall-clock time; it can only be
        // compared with other elapsedRealtime values.
        putLong("ads_last_rewarded_show", SystemClock.elapsedRealtime());
    }

// REWARDED (END)

    public long getSecondsSinceLastOpenAd() {
        return getSecondsSince("ads_last_open_ad_show");
    }

    public long getSecondsSinceLastInterstitial() {
        return getSecondsSince("ads_last_interstitial_show");
    }

    /**
     * Returns 0 when nothing was stored and also when less than one second has passed. Values are
     * elapsedRealtime milliseconds, so stored 10,000 and now 75,500 give 65 s.
     */
    private long getSecondsSince(String key) {
        long result = 0;
        long shownAt = getLong(key, 0);
        if (shownAt > 0) {
            long now = SystemClock.elapsedRealtime();
            // A stored value above the current uptime was recorded before a reboot, so at least
            // the time since boot has passed.
            long seconds = (now >= shownAt ? now - shownAt : now) / 1000L;
            if (seconds > 0) result = seconds;
        }
        return result;
    }

    /**
     * Clears the elapsedRealtime show markers together with the last activity stop timestamp.
     */
    public void clearAdsTimestamps() {
        removeKey("ads_last_open_ad_show");
        removeKey("ads_last_interstitial_show");
        removeKey("ads_last_rewarded_show");
        removeKey("last_activity_stop_timestamp");
    }

    /**
     * Null means the key was never stored, which callers can tell apart from a stored 0.
     */
    @Nullable
    public Long getAdTimestamp() {
        if (hasKey("ad_timestamp")) {
            return getLong("ad_timestamp", 0);
        }
        return null;
    }

    /**
     * Picks the status key by type: 3 restart, 4 autoplay, any other value app-open; every status
     * defaults to 0, meaning capping off.
     */
    @SuppressLint("SwitchIntDef")
    public int getFrequencyCappingStatus(int type) {
        switch (type) {
            case 3: {
                return getInt("ads_restart_app_open_frequency_capping_status", 0);
            }
            case 4: {
                return getInt("ads_autoplay_app_open_frequency_capping_status", 0);
            }

            default: {
                return getInt("ads_app_open_frequency_capping_status", 0);
            }
        }
    }

    public int getInterstitialCappingStatus() {
        return getInt("ads_interstitial_frequency_capping_status", 0);
    }

    /**
     * Interval keys default to 0 seconds, which lets any non-negative gap pass.
     */
    public int getAppOpenCappingSeconds() {
        return getInt("ads_app_open_frequency_capping_time_seconds", 0);
    }

    public int getInterstitialCappingSeconds() {
        return getInt("ads_interstitial_frequency_capping_time_seconds", 0);
    }

    public int getAppOpenStatus() {
        return getInt("ads_units_app_open_status", 0);
    }

    public void setAppOpenStatus(int status) {
        putInt("ads_units_app_open_status", status);
    }

    public int getAutoplayAppOpenStatus() {
        return getInt("ads_autoplay_units_app_open_status", 0);
    }

    /**
     * Read default 0 when no value is stored.
     */
    public int getRestartAppOpenCapping() {
        return getInt("ads_restart_app_open_capping", 0);
    }

    public int getRestartAppOpenStatus() {
        return getInt("ads_restart_app_open_status", 0);
    }

    public void setRestartAppOpenStatus(int show) {
        putInt("ads_restart_app_open_status", show);
    }

    public int getRestartAppOpenCappingSeconds() {
        return getInt("ads_restart_app_open_frequency_capping_time_seconds", 0);
    }

    public int getAutoplayAppOpenCappingSeconds() {
        return getInt("ads_autoplay_app_open_frequency_capping_time_seconds", 0);
    }

    /**
     * isFirstRequestPassed checks presence only, so once marked it stays true until the key is
     * removed.
     */
    public void markFirstRequestPassed() {
        putBoolean("first_request_pass", true);
    }

    public boolean isFirstRequestPassed() {
        return hasKey("first_request_pass");
    }

    public boolean isCmpWindowOk() {
        return getBoolean("cmp_window_ok", false);
    }

    public void markCmpWindowOk() {
        putBoolean("cmp_window_ok", true);
    }

    /**
     * Builds a new object on every call; the enabled flag becomes status 1 or 0. Gson returns null
     * for a null string, so theme lists are null when not stored, and with no catch here a
     * malformed stored list throws.
     */
    @NonNull
    public FavoriteAdParams getFavoriteAdsConfig() {
        FavoriteAdParams favs = new FavoriteAdParams();
        favs.status = getBoolean("ads_favorite_enabled", false) ? 1 : 0;
        favs.pos = getInt("ads_units_favorite_pos", 0);
        favs.multiple = getInt("ads_units_favorite_multiple", 0);
        favs.unit_id = getString("ads_units_favorite_id");
        favs.light = getGson().fromJson(getString("ads_units_favorite_theme_light"), new TypeToken<ArrayList<FavoriteAdParams.Theme>>() {
        }.getType());
        favs.dark = getGson().fromJson(getString("ads_units_favorite_theme_dark"), new TypeToken<ArrayList<FavoriteAdParams.Theme>>() {
        }.getType());
        return favs;
    }

    @NonNull
    public String getAdsBottomBannerFormat() {
        return getStringOrDefault("ads_units_bottom_banner_format", "banner");
    }


    /**
     * Size codes: the setter stores only 1 or 2 and maps every other value to 6, which is also the
     * read default.
     */
    public int getAdsBottomBannerSize() {
        return getInt("ads_units_bottom_banner_size", 6);
    }

    public void setAdsBottomBannerSize(int size) {
        if (size == 1 || size == 2) {
            putInt("ads_units_bottom_banner_size", size);
        } else {
            putInt("ads_units_bottom_banner_size", 6);
        }
    }

    @NonNull
    public String getAdsSettingsBannerFormat() {
        return getStringOrDefault("ads_units_settings_banner_format", "banner");
    }

    /**
     * Read default 6, matching what setAdsSettingsBannerSize stores for values other than 1 and 2.
     */
    public int getAdsSettingsBannerSize() {
        return getInt("ads_settings_banner_size", 6);
    }

    /**
     * Same rule as setAdsBottomBannerSize.
     */
    public void setAdsSettingsBannerSize(int size) {
        if (size == 1 || size == 2) {
            putInt("ads_settings_banner_size", size);
        } else {
            putInt("ads_settings_banner_size", 6);
        }
    }


    @NonNull
    public String getAdsSearchBannerFormat() {
        return getStringOrDefault("ads_units_search_banner_format", "banner");
    }

    /**
     * Search banner: the setter keeps 2, 4, 5 or 6 and maps anything else to 1, which is also the
     * read default.
     */
    public int getAdsSearchBannerSize() {
        return getInt("ads_search_banner_size", 1);
    }

    public void setAdsSearchBannerSize(int size) {
        if (size == 2
                || size == 4
                || size == 5
                || size == 6) {
            putInt("ads_search_banner_size", size);
        } else {
            putInt("ads_search_banner_size", 1);
        }
    }

    @NonNull
    public String getPlayerBannerFormat() {
        return getStringOrDefault("ads_units_player_banner_format", "banner");
    }

    /**
     * Read default 6; no setter normalizes this key here.
     */
    public int getAdsPlayerBannerSize() {
        return getInt("ads_player_banner_size", 6);
    }

    @Nullable
    public String getConsentAdPlaceholderBottom() {
        return getString("consent_ad_placeholder_bottom");
    }

    @Nullable
    public String getConsentAdPlaceholderRectangle() {
        return getString("consent_ad_placeholder_rectangle");
    }

    /**
     * The key is "explore_cache_version" with "_" and checked appended when checked is given,
     * matching how setExploreCacheVersion builds it from appType; for example checked "tv" reads
     * "explore_cache_version_tv". A missing saved value or a null current never matches.
     */
    public boolean isExploreCacheVersionMatch(@Nullable String current, @Nullable String checked) {
        String name = "explore_cache_version";
        if (checked != null) {
            name += "_" + checked;
        }
        String saved = getString(name);
        if (saved == null || current == null) {
            return false;
        }
        return TextUtils.equals(current, saved);
    }

    /**
     * A null version is handed to putString as null.
     */
    public void setExploreCacheVersion(@Nullable String version, @Nullable String appType) {
        String name = "explore_cache_version";
        if (appType != null) {
            name += "_" + appType;
        }
        putString(name, version);
    }

    /**
     * Decoded again on every call; any exception from Gson, such as malformed JSON, becomes null
     * so all readers fall back to their defaults.
     */
    @Nullable
    private AppConfigPrefs getAdditionalConfig() {
        try {
            return getGson().fromJson(getStringOrDefault("additional_config", ""), AppConfigPrefs.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the webviewType field, or 1 when the config or the field is absent.
     */
    public int getConfigLevel() {
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null && config.webviewType != null) {
            return config.webviewType;
        }
        return 1;
    }

    /**
     * Returns nextDelay widened to milliseconds as a long, or 500 when the config or the field is
     * absent.
     */
    public long getConfigTimeoutMs() {
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null && config.nextDelay != null) {
            return config.nextDelay.longValue();
        }
        return 500;
    }

    /**
     * Null when no config is stored or its slogansVersion field is absent.
     */
    @Nullable
    public Long getConfigSlogansVersion() {
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null) {
            return config.slogansVersion;
        }
        return null;
    }

    @Nullable
    public Long getConfigDelayMs() {
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null) {
            return config.delayMs;
        }
        return null;
    }

    /**
     * An absent key counts as on (default 1); only a stored value other than 1 turns it off.
     */
    public boolean isExperimentStopOnShutdown() {
        return getInt("experiment_stop_on_shutdown", 1) == 1;
    }

    /**
     * The default depends on a VariousHelper device check: 1 on matching devices, 0 elsewhere; a
     * stored value overrides it.
     */
    public boolean isBassHardStop() {
        return getInt("bass_hard_stop", VariousHelper.isHuaweiVogL29() ? 1 : 0) == 1;
    }

    /**
     * Null removes the override, so the device-dependent default applies again.
     */
    public void setBassHardStop(@Nullable Integer hardStop) {
        if (hardStop == null) {
            removeKey("bass_hard_stop");
        } else {
            putInt("bass_hard_stop", hardStop);
        }
    }

    public void setExperimentStopOnShutdown(@Nullable Integer shutdown) {
        if (shutdown == null) {
            removeKey("experiment_stop_on_shutdown");
        } else {
            putInt("experiment_stop_on_shutdown", shutdown);
        }
    }

    public boolean isBgRestrictedDisplayed() {
        return getBoolean("user_bg_restricted_displayed", false);
    }

    public void markBgRestrictedDisplayed() {
        putBoolean("user_bg_restricted_displayed", true);
    }

    /**
     * Both branches give 600 when the key is absent, so the result equals getInt with a default of
     * 600.
     */
    public int getSearchDelay() {
        return hasKey("search_delay") ? getInt("search_delay", 600) : 600;
    }

    /**
     * A null config stores an empty string, which leaves every config reader on its default.
     */
    public void saveAdditionalConfig(@Nullable RemoteConfig.AdditionalConfig config) {
        String json = "";
        if (config != null) {
            json = getGson().toJson(new AppConfigPrefs(config));
        }
        putString("additional_config", json);

        // When the server sets the alert mode to 0, a stored hide choice is dropped; mode 0 never
        // reads it, and if the mode later changes the info shows again by default.
        if (hasKey("should_show_web_message_info")) {
            if (config != null && config.show_external_content_alert != null && config.show_external_content_alert == 0) {
                removeKey("should_show_web_message_info");
            }
        }
    }

    @Nullable
    public Integer getConfigSloganValue() {
        // Returns the config's didomiMode field, or null when no config is stored.
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null) {
            return config.didomiMode;
        }
        return null;
    }

    /**
     * Mode 0 never shows, 1 shows until markWebMessageInfoHidden stores false, 2 always shows; no
     * config, no field or any other mode behaves like 1.
     */
    public boolean shouldShowWebMessageInfo() {
        AppConfigPrefs config = getAdditionalConfig();
        if (config != null && config.show_external_content_alert != null) {
            switch (config.show_external_content_alert) {
                case 0:
                    return false;

                case 1:
                    return getBoolean("should_show_web_message_info", true);

                case 2:
                    return true;
            }
        }

        return getBoolean("should_show_web_message_info", true);
    }

    public void markWebMessageInfoHidden() {
        putBoolean("should_show_web_message_info", false);
    }

    /**
     * Minutes, with 0 meaning no expiration.
     */
    public long getConfigExpirationTime() {
        return getLong("config_expiration_time", 0);
    }

    /**
     * Null, zero or negative minutes remove the key, which makes isConfigExpired false.
     */
    public void setConfigExpirationTime(Long minutes) {
        if (minutes == null || minutes <= 0) {
            removeKey("config_expiration_time");
        } else {
            putLong("config_expiration_time", minutes);
        }
    }

    // The expiration time is stored in minutes
    public boolean isConfigExpired() {
        // config_save_timestamp is wall-clock milliseconds and 0 when absent. Example: saved 90
        // minutes ago with an expiration of 60 gives 90 ≥ 60, so expired; an expiration of 0 never
        // expires.
        long savedTimestamp = getLong("config_save_timestamp", 0);
        if (savedTimestamp > 0) {
            long expiration = getConfigExpirationTime();
            long diff = System.currentTimeMillis() - savedTimestamp;
            if (expiration > 0 && diff / 1000L / 60L >= expiration) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the version was never stored.
     */
    public Long getConfigVersion() {
        if (hasKey("config_version")) {
            return getLong("config_version", 0);
        }
        return null;
    }

    public void setConfigVersion(long version) {
        putLong("config_version", version);
    }

    /**
     * A null status leaves the previous stored value in place.
     */
    public void saveAppUpdate(@NonNull RemoteConfig.AppUpdateConfig update) {
        if (update.status != null) {
            putInt("app_update", update.status);
        }
    }

    /**
     * Defaults to enabled.
     */
    public boolean isAppUpdateEnabled() {
        return getInt("app_update", 1) == 1;
    }

    public void setStartupSloganId(int id) {
        putInt("startup_slogan_id", id);
    }

    public int getStartupSloganId() {
        return getInt("startup_slogan_id", 0);
    }

    /**
     * Null removes the key, so getStartupSlogansVersion returns 0.
     */
    public void setStartupSlogansVersion(Long version) {
        if (version != null) {
            putLong("startup_slogans_version", version);
        } else {
            removeKey("startup_slogans_version");
        }
    }

    public long getStartupSlogansVersion() {
        return getLong("startup_slogans_version", 0);
    }

    /**
     * An incomplete config (null object, status or version) wipes all three stored keys and
     * returns. Otherwise a stored non-zero version equal to the new one leaves everything as is,
     * and a different version overwrites status, items and version.
     */
    public void saveExploreBuyIconConfig(@Nullable ExploreBuyConfig.ExploreBuyIcon exploreBuyIcon) {
        if (exploreBuyIcon == null || exploreBuyIcon.status == null || exploreBuyIcon.version == null) {
            removeKey("explore_buy_icon_status");
            removeKey("explore_buy_icon_items");
            removeKey("explore_buy_icon_version");
            return;
        }

        int oldVersion = getInt("explore_buy_icon_version", 0);
        Integer version = exploreBuyIcon.version;
        // Nothing to update when the saved version is the same
        if (oldVersion != 0) {
            if (version == null || version.equals(oldVersion)) {
                return;
            }
        }

        putInt("explore_buy_icon_status", exploreBuyIcon.status);
        putString("explore_buy_icon_items", getGson().toJson(exploreBuyIcon.items));
        putInt("explore_buy_icon_version", exploreBuyIcon.version);
        // Dropping the cached pick and the rotation counter makes getExploreBuyIcon start again at
        // the first new item.
        lastExploreBuyIcon = null;
        removeKey("explore_buy_icon_counter");
    }


    @Nullable
    public ArrayList<ExploreBuyConfig.ExploreBuyItem> getExploreBuyIconItems() {
        // A missing key decodes to null, and malformed JSON is caught and also gives null.
        try {
            return getGson().fromJson(getString("explore_buy_icon_items"), new TypeToken<ArrayList<ExploreBuyConfig.ExploreBuyItem>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read default 2 when no type is stored.
     */
    public int getDefaultAppReviewType() {
        return getInt("default_app_review_type", 2);
    }

    /**
     * Null removes the key, so the default of 2 applies.
     */
    public void setDefaultAppReviewType(@Nullable Integer type) {
        if (type != null) {
            putInt("default_app_review_type", type);
        } else {
            removeKey("default_app_review_type");
        }
    }

    public void setReviewTimestamp(long currentTimeMillis) {
        putLong("review_timestamp", currentTimeMillis);
    }

    public long getReviewTimestamp() {
        return getLong("review_timestamp", 0);
    }

    /**
     * Synchronized on this instance so two concurrent increments cannot both read the same count
     * and lose one; it only counts while reviews are enabled and not stopped.
     */
    public synchronized void incrementAppOpenCount() {
        if (isReviewShowEnabled()) {
            if (!isReviewStopShowing()) {
                int count = getInt("review_app_open_count", 0);
                putInt("review_app_open_count", count + 1);
            }
        }
    }

    public synchronized int getReviewAppOpenCount() {
        return getInt("review_app_open_count", 0);
    }

    /**
     * Both flags must be true, and each defaults to true.
     */
    public boolean isReviewShowEnabled() {
        return getBoolean("review_show_global", true) && getBoolean("review_show", true);
    }

    /**
     * Not synchronized, unlike the app-open and play-station counters.
     */
    public Prefs incrementReviewShowCount() {
        putInt("review_show_count", getReviewShowCount() + 1);
        return this;
    }

    public int getReviewShowCount() {
        return getInt("review_show_count", 0);
    }

    /**
     * Resets the play-station counter before recording the time, so that counter measures plays
     * since the last review.
     */
    public void saveReviewTimestamp(long currentTimeMillis) {
        resetPlayStationCounter();
        setReviewTimestamp(currentTimeMillis);
    }

    public boolean isReviewStopShowing() {
        return getBoolean("review_stop_showing", false);
    }

    public boolean isReviewThumbDown() {
        return getBoolean("review_thumb_down", false);
    }

    public void markReviewStopShowing() {
        putBoolean("review_stop_showing", true);
    }

    /**
     * True once setUserSelectedRate has stored any value, even -1.
     */
    public boolean isRateSelected() {
        return hasKey("user_selected_rate") || getUserSelectedRate() != -1;
    }

    public int getUserSelectedRate() {
        return getInt("user_selected_rate", -1);
    }

    public void setUserSelectedRate(int rate) {
        putInt("user_selected_rate", rate);
    }

    /**
     * Only Android 12 and later read the stored flag; older versions always get false even when
     * true is stored.
     */
    public boolean isDynamicThemeV2() {
        if (ThemeHelper.isAndroid12OrLater()) {
            return getBoolean("theme_dynamic_v2", false);
        } else {
            return false;
        }
    }

    public void setDynamicThemeV2(boolean on) {
        putBoolean("theme_dynamic_v2", on);
    }

    public void setUserConfigHasError(boolean hasError) {
        putBoolean("user_config_has_error", hasError);
    }

    @Nullable
    public RemoteConfig.AppStartOverlay getAppStartOverlay() {
        // Both keys must exist; with either missing, no overlay is returned.
        if (hasKey("app_start_overlay_status") && hasKey("app_start_overlay_time")) {
            RemoteConfig.AppStartOverlay overlay = new RemoteConfig.AppStartOverlay();
            overlay.status = getInt("app_start_overlay_status", 0);
            overlay.time_ms = getLong("app_start_overlay_time", 0);
            return overlay;
        }
        return null;
    }

    /**
     * Default 5000 ms when no timeout is stored.
     */
    public long getAppStartLaunchTimeout() {
        return getLong("app_start_launch_timeout", 5000);
    }

    public boolean isPersonalizedAds() {
        // Tests presence, not value: a stored false still gives true.
        return hasKey("app_personalized_ads");
    }

    public boolean isPersonalizedAdsOrDefault(boolean def) {
        return getBoolean("app_personalized_ads", def);
    }

    /**
     * Once terms are accepted, a never-answered personalized-ads choice is filled in as true; in
     * every other case the stored value, default true, is returned.
     */
    public boolean checkPersonalizedAds() {
        if (isTermsAccepted()) {
            if (!isPersonalizedAds()) {
                putBoolean("app_personalized_ads", true);
                return true;
            }
        }
        return getBoolean("app_personalized_ads", true);
    }

    public boolean hasSupportCommunication() {
        return hasKey("support_communication");
    }

    public boolean isSupportCommunication(boolean def) {
        return getBoolean("support_communication", def);
    }

    /**
     * Same pattern as checkPersonalizedAds, but the read default is false when nothing is stored.
     */
    public boolean checkSupportCommunication() {
        if (isTermsAccepted()) {
            if (!hasSupportCommunication()) {
                putBoolean("support_communication", true);
                return true;
            }
        }
        return getBoolean("support_communication", false);
    }


    /**
     * Copies the manager's consent result and provider name into the stored properties, then logs
     * an event.
     */
    public void saveConsentFromSettings(@NonNull CmpManager tool) {
        setConsentProperties(tool.isConsentGiven(), tool.getProviderName());
        Logger.logEvent("App Force Flush Settings", "CONSENT_INIT");
    }

    public void markConsentShown() {
        putLong("consent_show_timestamp", System.currentTimeMillis());
    }

    /**
     * After terms acceptance, fills absent support-communication and personalized-ads choices with
     * true. Returns true when support communication was just filled or the providers-updated flag
     * is not yet set; before acceptance it writes nothing and returns false.
     */
    public boolean shouldPreviousProvidersUpdate() {
        if (isTermsAccepted()) {
            boolean previousProvidersCheckEnabled = false;
            if (!hasSupportCommunication()) {
                setSupportCommunication(true, false);
                previousProvidersCheckEnabled = true;
            }
            if (!isPersonalizedAds()) {
                setPersonalizedAds(true, false);
            }
            return previousProvidersCheckEnabled || !getBoolean("previous_providers_state_updated", false);
        }
        return false;
    }

    public void markPreviousProvidersUpdated() {
        putBoolean("previous_providers_state_updated", true);
    }

    /**
     * These three are synchronized on this instance, so an increment cannot interleave with a
     * reset or another increment.
     */
    public synchronized int getPlayStationCounter() {
        return getInt("review_play_station_counter", 0);
    }

    public synchronized void incrementPlayStationCounter() {
        int count = getPlayStationCounter();
        putInt("review_play_station_counter", count + 1);
    }

    public synchronized void resetPlayStationCounter() {
        putInt("review_play_station_counter", 0);
    }

    @NonNull
    public String getSearchProvider() {
        // The stored value, default "internal", is passed through
        // ConfigSyncResponse.parseSearchProvider before it is returned.
        return ConfigSyncResponse.parseSearchProvider(getStringOrDefault("search_provider", "internal"));
    }

    @NonNull
    public String getSearchType() {
        return getStringOrDefault("search_type", "instant");
    }

    public boolean hasSpotifyToken() {
        // True only for a non-empty stored token.
        return !getStringOrDefault("spotify_token", "").isEmpty();
    }

    public void setPlayerEnableSoundBackup(boolean value) {
        putBoolean("player_enable_sound_backup", value);
    }

    public boolean isPlayerEnableSoundBackup() {
        return getBoolean("player_enable_sound_backup", true);
    }

    public void setPlayerShowCovers(boolean show) {
        putBoolean("player_show_covers", show);
    }

    public boolean isPlayerShowCovers() {
        return getBoolean("player_show_covers", false);
    }

    public void setPlayerShowStationTags(boolean show) {
        putBoolean("player_show_station_tags", show);
    }

    public boolean isPlayerShowStationTags() {
        return getBoolean("player_show_station_tags", true);
    }

    public void setPlayerAutoPlayOnHeadset(boolean autoPlay) {
        putBoolean("player_auto_play_on_headset", autoPlay);
    }

    public boolean isPlayerAutoPlayOnHeadset() {
        return getBoolean("player_auto_play_on_headset", false);
    }

    public void setCastAppId(String appId) {
        putString("player_cast_app_id", appId);
    }

    /**
     * An absent or empty stored id falls back to the cast_app_id string resource.
     */
    @NonNull
    public String getCastAppId() {
        String appId = getString("player_cast_app_id");
        if (TextUtils.isEmpty(appId)) {
            return context.getString(com.hv.galsarel.translations.R.string.cast_app_id);
        }
        return appId;
    }

    public boolean isAssistantIconEnabled() {
        return getBoolean("config_assistant_icon", true);
    }

    public void setAssistantIcon(boolean on) {
        putBoolean("config_assistant_icon", on);
    }

    public boolean isPlayerAutoPlayOnStart() {
        return getBoolean("player_auto_play_on_start", false);
    }

    public int getPlayerDuckingVolume() {
        // Capped at 100 with a default of 50.
        return Math.min(100, getInt("player_ducking_volume", 50));
    }

    public boolean isPlayerAlarmUseSystemVolume() {
        return getBoolean("player_alarm_use_system_volume", false);
    }

    public boolean isPlayerIgnoreAf() {
        return getBoolean("player_ignore_af", false);
    }

    public void setPlayerIgnoreAf(boolean value) {
        putBoolean("player_ignore_af", value);
    }

    public boolean isPlayerIgnoreBecomingNoisy() {
        return getBoolean("player_ignore_becoming_noisy", false);
    }

    public void setPlayerIgnoreBecomingNoisy(boolean value) {
        putBoolean("player_ignore_becoming_noisy", value);
    }


    public boolean isPlayerAlarmPlayOnAlarmChannel() {
        return getBoolean("player_alarm_play_on_alarm_channel", true);
    }


    /**
     * Blocked only when cellular use is turned off and VariousHelper reports a mobile network.
     */
    public boolean isCellularBlocked() {
        return !isPlayerUseCellularData() && VariousHelper.isMobileNetwork(context);
    }

    public boolean isPlayerUseCellularData() {
        return getBoolean("player_use_cellular_data", true);
    }

    public boolean isPlayerKeepScreenOn() {
        return getBoolean("player_keep_screen_on", false);
    }

    public boolean isKeepAudiomixWakelock() {
        // On only for a stored 1; default 0.
        return getInt("player_keep_audiomix_wakelock", 0) == 1;
    }


    public void setAlarmSnoozeTime(int minutes) {
        putInt("alarm_snooze_time", minutes);
    }

    public int getAlarmSnoozeTime() {
        // Default 5 minutes when nothing is stored.
        return getInt("alarm_snooze_time", 5);
    }

    public boolean isPlayerStopInsteadOfVolumeDown() {
        return getBoolean("player_stop_instead_of_volume_down", false);
    }

    public void setPlayerStopInsteadOfVolumeDown(boolean value) {
        putBoolean("player_stop_instead_of_volume_down", value);
    }

    public boolean isPlayerUseExperimentalEngine() {
        return getBoolean("player_use_experimental_engine", false);
    }

    public int getFeaturesEngineAudio() {
        return getInt("features_engine_audio", 1);
    }

    /**
     * Returns 2 only below Android 8.0 when none of the three VariousHelper audio checks holds;
     * otherwise 1.
     */
    public int getDefaultAudioOutputMethod() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !VariousHelper.prefersAudioTrack() && !VariousHelper.hasAudioTrackSupport() && !VariousHelper.hasNativeAudioSupport()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Engine 2 is chosen in this order: experimental engine or limited device, then a server-set
     * engine of 2, then any reconnect; past those checks getAudioFallbackMethod can only return 1,
     * since engine 2 was already handled.
     */
    public int getEngineForPlayback(boolean fromReconnect) {
        if (isPlayerUseExperimentalEngine() || VariousHelper.isLimitedDevice(context)) {
            return 2;
        }
        int backupEngine = getFeaturesEngineAudio();
        if (backupEngine == 2) {
            return 2;
        }
        if (fromReconnect) {
            return 2;
        }
        return getAudioFallbackMethod();
    }

    /**
     * Any stored value other than 2, including the default 1, maps to 1.
     */
    public int getAudioFallbackMethod() {
        int engine = getFeaturesEngineAudio();
        if (engine != 2) {
            return 1;
        } else {
            return 2;
        }
    }


    public int getAudioOutputMethod() {
        // Migrate the legacy boolean setting to the output method value
        if (hasKey("config_use_audiotrack")) {
            // Legacy true maps to 1 and false to 2; the old key is removed and the new value
            // stored, so this migration runs once.
            int audioOutput = getBoolean("config_use_audiotrack", true) ? 1 : 2;
            removeKey("config_use_audiotrack");
            setAudioOutputMethod(audioOutput);

            return audioOutput;
        } else {
            // Case 3 below Android 8.1 has no return and falls out of the switch to the default
            // method, as do 0 and unknown values.
            switch (getInt("config_audio_output_method", 0)) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        return 3;
                    }
            }
            return getDefaultAudioOutputMethod();
        }
    }

    /**
     * Returns the stored code itself rather than a resolved method: 0 for values outside 0 to 3,
     * and 0 for 3 below Android 8.1.
     */
    public int getAudioOutputMethodSafe() {
        int output = getInt("config_audio_output_method", 0);
        if (output < 0 || output > 3) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 && output == 3) {
            output = 0;
        }
        return output;
    }

    public void setAudioOutputMethod(int type) {
        putInt("config_audio_output_method", type);
    }

    public void setExperimentalEngine(boolean on) {
        putBoolean("player_use_experimental_engine", on);
    }

    public int getSampleRateConfig() {
        // 0 means no forced rate.
        return getInt("config_use_sample_rate", 0);
    }

    public void setSampleRate(int rate) {
        putInt("config_use_sample_rate", rate);
    }

    /**
     * A preferred rate of 0 from AudioSampleRate, or one the device cannot open, falls back to
     * 44100.
     */
    public int getDefaultSampleRate() {
        int preferredRate = AudioSampleRate.getPreferredSampleRate();
        if (preferredRate == 0 || !isSampleRateSupported(preferredRate)) {
            return sampleRates[0];
        }
        return preferredRate;
    }

    /**
     * A forced rate of 0 means no override, and an unsupported forced rate is ignored but left
     * stored.
     */
    public int getAudioSampleRate() {
        int forcedSampleRate = getSampleRateConfig();
        if (forcedSampleRate != 0 && isSampleRateSupported(forcedSampleRate)) {
            return forcedSampleRate;
        } else {
            return getDefaultSampleRate();
        }
    }

    /**
     * Keeps only rates the device can open; the result is in ascending order.
     */
    public ArrayList<Integer> getAvailableSampleRates() {
        ArrayList<Integer> rates = new ArrayList<>();
        for (int rate : sampleRates) {
            if (isSampleRateSupported(rate)) {
                rates.add(rate);
            }
        }
        Collections.sort(rates);
        return rates;
    }

    /**
     * Null removes the override, so isWakelockEnabled returns to its default of on.
     */
    public void setPlayerServiceWakelock(Integer timeout) {
        if (timeout == null) {
            removeKey("player_service_wakelock");
        } else {
            putInt("player_service_wakelock", timeout);
        }
    }

    public void setPlayerKeepAudiomixWakelock(@Nullable Integer timeout) {
        if (timeout == null) {
            removeKey("player_keep_audiomix_wakelock");
        } else {
            putInt("player_keep_audiomix_wakelock", timeout);
        }
    }

    public boolean isWakelockEnabled() {
        // Default 1, so the wakelock is on unless another value is stored.
        return getInt("player_service_wakelock", 1) == 1;
    }

    public void setPlayerDelayedTransientMute(@Nullable Integer value) {
        if (value == null) {
            removeKey("player_delayed_transient_mute");
        } else {
            putInt("player_delayed_transient_mute", value);
        }
    }

    public void setPlayerStopAsync(Integer value) {
        if (value == null) {
            removeKey("player_stop_async");
        } else {
            putInt("player_stop_async", value);
        }
    }

    /**
     * The default depends on a VariousHelper device check: 0 on matching devices, 1 elsewhere.
     */
    public boolean isPlayerStopAsync() {
        int asyncValue = getInt("player_stop_async", VariousHelper.isHuaweiVogL29() ? 0 : 1);
        return asyncValue == 1;
    }

    /**
     * Stored value is normalized to 1 or 2, and the getter also maps any other stored value to 1.
     */
    public void setDownloaderEngine(int engine) {
        if (engine != 2) {
            putInt("player_downloader_engine", 1);
        } else {
            putInt("player_downloader_engine", 2);
        }
    }

    public int getDownloaderEngine() {
        if (getInt("player_downloader_engine", 1) != 2) {
            return 1;
        }
        return 2;
    }

    public void setPreventPlayInBackground(@Nullable Integer value) {
        if (value == null) {
            removeKey("prevent_play_if_service_in_background");
        } else {
            putInt("prevent_play_if_service_in_background", value);
        }
    }

    public boolean isPreventPlayInBackground() {
        // On only for a stored 1; default 0.
        return getInt("prevent_play_if_service_in_background", 0) == 1;
    }

    public void setPreventPlayAfterTime(@Nullable Long time) {
        if (time == null) {
            removeKey("prevent_play_if_service_in_background_after_time");
        } else {
            putLong("prevent_play_if_service_in_background_after_time", time);
        }
    }

    public boolean isPreventPlayAfterTimeSet() {
        // Only a positive time counts as set.
        return getLong("prevent_play_if_service_in_background_after_time", 0) > 0;
    }

    public long getPreventPlayAfterTime() {
        return getLong("prevent_play_if_service_in_background_after_time", 0);
    }

    public void setBtAutostart(@Nullable Integer value) {
        if (value == null) {
            removeKey("bt_autostart_enabled");
        } else {
            putInt("bt_autostart_enabled", value);
        }
    }


    public void setPlayerServiceAlwaysFg(@Nullable Integer value) {
        if (value == null) {
            removeKey("player_service_always_fg");
        } else {
            putInt("player_service_always_fg", value);
        }
    }

    public boolean isPlayerServiceAlwaysFg() {
        // Default 1 on devices matching the VariousHelper check, 0 elsewhere.
        return getInt("player_service_always_fg", VariousHelper.isHuaweiVogL29() ? 1 : 0) == 1;
    }

    public boolean isBtAutostartEnabled() {
        // Default 0 on devices matching the VariousHelper check, 1 elsewhere.
        return getInt("bt_autostart_enabled", VariousHelper.isHuaweiVogL29() ? 0 : 1) == 1;
    }

    public void setMediaDisplayImpl(int type) {
        putInt("media_display_impl", type);
    }

    public int getMediaDisplayImpl() {
        // Default 0; createMetadataFactory maps the codes to display classes.
        return getInt("media_display_impl", 0);
    }

    public boolean isLowMemWidget() {
        return getBoolean("low_mem_widget_device2", false);
    }

    /**
     * A missing service or any exception counts as a low-RAM device.
     */
    public boolean isLowRamDevice() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return manager != null && manager.isLowRamDevice();
        } catch (Exception e) {
            return true;
        }
    }

    public void setPlayerBufferSize(int size) {
        putInt("player_buffer_size", size);
    }

    public int getPlayerBufferSize() {
        // Capped at 30 with a default of 5; the mobile getter below applies no cap.
        int size = getInt("player_buffer_size", 5);
        if (size > 30) {
            return 30;
        }
        return size;
    }

    public void setPlayerBufferSizeMobile(int size) {
        putInt("player_buffer_size_mobile", size);
    }

    public int getPlayerBufferSizeMobile() {
        return getInt("player_buffer_size_mobile", 5);
    }

    /**
     * Returns the new count, or -1 without writing once the counter is within 10 of
     * Long.MAX_VALUE, so the stored value cannot overflow.
     */
    public long incrementStationsPlayCounter() {
        long counter = getStationsPlayCounter();
        if (counter < (Long.MAX_VALUE - 10)) {
            counter++;
            putLong("stations_play_counter", counter);
            return counter;
        } else {
            return -1;
        }

    }

    public long getStationsPlayCounter() {
        return getLong("stations_play_counter", 0);
    }


    public int getStoriesInFav() {
        // Default 2 when nothing is stored.
        return getInt("stories_in_fav", 2);
    }

    public void setTheme(int theme) {
        putInt("theme", theme);
    }

    public void setThemeV2(int theme) {
        // Values above 23 are stored as 0, and the getter also reads them as 0.
        if (theme > 23) theme = 0;
        putInt("theme_v2", theme);
    }

    public int getThemeV2() {
        int res = getInt("theme_v2", 0);
        if (res > 23) return 0;
        return res;
    }

    public void setThemeBg(int theme) {
        // Background 6 is replaced by 1 on devices where VariousHelper reports no black theme
        // support.
        if (theme == 6 && !VariousHelper.isBlackThemeSupported()) {
            theme = 1;
        }
        putInt("theme_bg", theme);
    }

    public int getThemeAutoDefault() {
        return getInt("theme_auto_default", 8);
    }

    public int getThemeBgResolved() {
        // The default comes from theme_auto_default, which is 8 unless getOrCreateUserUuid set 6
        // for a new user. Example: stored 5 is rewritten as 6, then on a device without black
        // support it is returned as 1 while 6 stays stored.
        int themeBg = getInt("theme_bg", getThemeAutoDefault());
        // Migrate old theme values
        if (themeBg == 3) {
            putInt("theme_bg", 4);
            themeBg = 4;
        }
        if (themeBg == 5) {
            putInt("theme_bg", 6);
            themeBg = 6;
        }
        if (themeBg == 2) {
            putInt("theme_bg", 1);
            themeBg = 1;
        }

        // These two overrides are not written back, so the stored choice is kept for when the
        // condition no longer holds.
        if (!VariousHelper.isBlackThemeSupported() && themeBg == 6) themeBg = 1;

        if (VariousHelper.isLimitedDevice(context)) {
            themeBg = 4;
        }
        return themeBg;
    }

    /**
     * Exactly one group key is kept: writing one group removes the other three, so
     * getThemeIconForGroup returns -1 for every other group. Unknown group numbers act as group 1.
     */
    public void setThemeIconForGroup(int type, int group) {
        switch (group) {
            case 2: {
                putInt("theme_icon_g2", type);
                removeKey("theme_icon_g1");
                removeKey("theme_icon_g3");
                removeKey("theme_icon_g4");
                return;
            }
            case 3: {
                putInt("theme_icon_g3", type);
                removeKey("theme_icon_g1");
                removeKey("theme_icon_g2");
                removeKey("theme_icon_g4");
                return;
            }
            case 4: {
                putInt("theme_icon_g4", type);
                removeKey("theme_icon_g1");
                removeKey("theme_icon_g2");
                removeKey("theme_icon_g3");
                return;
            }
            case 1:
            default: {
                putInt("theme_icon_g1", type);
                removeKey("theme_icon_g2");
                removeKey("theme_icon_g3");
                removeKey("theme_icon_g4");
            }
        }
    }

    public int getThemeIconForGroup(int group) {
        // Returns -1 when nothing is stored for that group; unknown groups read group 1.
        switch (group) {
            case 2: {
                return getInt("theme_icon_g2", -1);
            }
            case 3: {
                return getInt("theme_icon_g3", -1);
            }
            case 4: {
                return getInt("theme_icon_g4", -1);
            }
            case 1:
            default: {
                return getInt("theme_icon_g1", -1);
            }
        }
    }

    public void setMailNotificationsPromo(boolean allow) {
        putBoolean("allow_mail_notifications_promo", allow);
    }

    public boolean isMailNotificationsPromo() {
        // Each notification choice defaults to allowed until a setter stores false.
        return getBoolean("allow_mail_notifications_promo", true);
    }

    public void setPushNotificationsNews(boolean allow) {
        putBoolean("allow_push_notifications_news", allow);
    }

    public boolean isPushNotificationsNews() {
        return getBoolean("allow_push_notifications_news", true);
    }

    public void setMailNotificationsNews(boolean allow) {
        putBoolean("allow_mail_notifications_news", allow);
    }

    public boolean isMailNotificationsNews() {
        return getBoolean("allow_mail_notifications_news", true);
    }

    public void setPushNotificationsPromo(boolean allow) {
        putBoolean("allow_push_notifications_promo", allow);
    }

    public boolean isPushNotificationsPromo() {
        return getBoolean("allow_push_notifications_promo", true);
    }

    public boolean hasCmp() {
        // True whenever a temporary CMP value is stored, whether or not migrateConsentCmp has
        // promoted it.
        return getConsentCmpTmp() != null;
    }

    /**
     * Rotates through the stored items: the counter picks the index, wrapping to 0 past the end,
     * and index plus one is stored. The pick is cached in a static field, so later calls in the
     * same process return it until saveExploreBuyIconConfig clears it. Example: 3 items and a
     * counter of 3 pick index 0 and store 1.
     */
    @Nullable
    public ExploreBuyConfig.ExploreBuyItem getExploreBuyIcon() {
        if (hasExploreBuyIcon()) {
            if (lastExploreBuyIcon != null) {
                return lastExploreBuyIcon;
            }
            ArrayList<ExploreBuyConfig.ExploreBuyItem> buyItems = getExploreBuyIconItems();
            if (buyItems != null && !buyItems.isEmpty()) {
                int next = getInt("explore_buy_icon_counter", 0);
                if (next >= buyItems.size()) {
                    next = 0;
                }
                putInt("explore_buy_icon_counter", next + 1);
                lastExploreBuyIcon = buyItems.get(next);
                return lastExploreBuyIcon;
            }
        }
        return null;
    }

    /**
     * Static, so it is shared by all instances and kept for the life of the process.
     */
    private static ExploreBuyConfig.ExploreBuyItem lastExploreBuyIcon = null;

    public boolean hasExploreBuyIcon() {
        // Needs status 1 and a non-empty decoded item list; it decodes the JSON on every call.
        ArrayList<ExploreBuyConfig.ExploreBuyItem> items = getExploreBuyIconItems();
        return items != null && !items.isEmpty() && getInt("explore_buy_icon_status", 0) == 1;
    }

    /**
     * Falls back to no_ads_icon_24dp when the icon is off or no item is available.
     */
    public int getExploreBuyIconResource() {
        if (hasExploreBuyIcon()) {
            ExploreBuyConfig.ExploreBuyItem item = getExploreBuyIcon();
            if (item != null) {
                return getIconResource(item.icon);
            }
            return R.drawable.no_ads_icon_24dp;
        }
        return R.drawable.no_ads_icon_24dp;
    }

    /**
     * Known names map to bundled drawables; null and "no_ads1" use the default icon. Other names
     * are looked up by resource name, where getIdentifier returns 0 for no match and the default
     * is used then.
     */
    @SuppressLint("DiscouragedApi")
    public int getIconResource(@Nullable String name) {
        if (name != null) {
            switch (name) {
                case "shortcuts":
                    return R.drawable.app_shortcut;
                case "themes":
                    return R.drawable.ic_palette;
                case "premium":
                    return R.drawable.ic_crown_outline;
                case "icons":
                    return R.drawable.ic_rio_icon_modern;
                case "widgets":
                    return R.drawable.ic_widgets;
                case "no_ads1":
                    break;
                default:
                    // Other names are looked up as drawable resources
                    try {
                        int identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                        if (identifier != 0) {
                            return identifier;
                        }
                    } catch (Exception e) {
                        // fall back to the default icon
                    }
                    break;
            }
            return R.drawable.no_ads_icon_24dp;
        }
        return R.drawable.no_ads_icon_24dp;
    }

    public void resetMoreBadge() {
        final int show = 0;
        // Writes 0 to more_icon_badge_state.
        putInt("more_icon_badge_state", show);
    }

    public boolean isPremiumIconBadgeOn() {
        // Default 1, so the badge shows until resetPremiumIconBadge writes 0.
        return getInt("premium_icon_badge_state", 1) == 1;
    }

    public void setPremiumInfoLevel(int level) {
        putInt("premium_info_level", level);
    }

    /**
     * Non-premium users always get level 1; premium users get the stored level, default 0. A new
     * BillingPrefsStore is built on each call.
     */
    public int getPremiumInfoLevel() {
        if (new BillingPrefsStore(context).isPremium()) {
            return getInt("premium_info_level", 0);
        } else {
            return 1;
        }
    }

    /**
     * Null removes the key, so getPremiumTabBadgeVersion returns 0.
     */
    public void setPremiumTabBadgeVersion(Long number) {
        if (number == null) {
            removeKey("premium_tab_badge_version");
            return;
        }
        putLong("premium_tab_badge_version", number);
    }

    /**
     * Null removes the key, so getPremiumIconBadgeVersion returns 0.
     */
    public void setPremiumIconBadgeVersion(Long number) {
        if (number == null) {
            removeKey("premium_icon_badge_version");
            return;
        }
        putLong("premium_icon_badge_version", number);
    }

    public long getPremiumTabBadgeVersion() {
        return getLong("premium_tab_badge_version", 0);
    }

    public long getPremiumIconBadgeVersion() {
        return getLong("premium_icon_badge_version", 0);
    }

    @Nullable
    public RemoteConfig.PremiumContainer getConfigListener() {
        return configListener;
    }

    public void setConfigListener(RemoteConfig.PremiumContainer listener) {
        configListener = listener;
    }

    public boolean isQueueBehaviourOne() {
        return getQueueBehaviour() == 1;
    }

    public int getQueueBehaviour() {
        // Default 0, so isQueueBehaviourOne is false until 1 is stored.
        return getInt("queue_behaviour", 0);
    }

    public void setQueueBehaviour(int type) {
        putInt("queue_behaviour", type);
    }

    public void markAlarmWarnShown() {
        putBoolean("alarm_warn_showed", true);
    }

    public boolean isAlarmWarnShown() {
        return getBoolean("alarm_warn_showed", false);
    }

    public void markQueueSaved() {
        putBoolean("queue_saved", true);
    }

    public boolean isQueueSaved() {
        return getBoolean("queue_saved", false);
    }

    public void setMediaMetadataDoubleUpdate(Integer value) {
        if (value == null) {
            removeKey("media_metadata_double_update");
        } else {
            putInt("media_metadata_double_update", value);
        }
    }

    public void setFavSortOrder(int order) {
        putInt("fav_sort_order", order);
    }

    public int getFavSortOrder() {
        // Default 1 when no order is stored.
        return getInt("fav_sort_order", 1);
    }

    public boolean hasFcmToken() {
        // True only for a non-null, non-empty stored token.
        return !TextUtils.isEmpty(getFcmToken());
    }

    @Nullable
    public String getFcmToken() {
        return getString("fcm_token");
    }

    public void setFcmToken(@NonNull String fcmToken) {
        putString("fcm_token", fcmToken);
    }

    public boolean hasHcmToken() {
        return !TextUtils.isEmpty(getHcmToken());
    }

    @Nullable
    public String getHcmToken() {
        return getString("hcm_token");
    }

    public void setHcmToken(@NonNull String hcmToken) {
        putString("hcm_token", hcmToken);
    }

    /**
     * Migration: when the new int key exists it decides and the legacy boolean key is deleted;
     * otherwise the legacy boolean, default false, is used. Either way ads must also be
     * initialized.
     */
    public boolean isInterstitialPrecacheReady() {
        boolean status = false;
        if (!hasKey("ads_interstitial_precache_status")) {
            status = getBoolean("ads_precache_interstitial_status", false);
        } else {
            status = getInt("ads_interstitial_precache_status", 0) == 1;
            if (hasKey("ads_precache_interstitial_status")) {
                removeKey("ads_precache_interstitial_status");
            }
        }

        return isAdsInitDone() && status;
    }

    public boolean isAppBrowserEnabled() {
        return getBoolean("app_browser_enabled", true);
    }

    public void setAppBrowserEnabled(boolean on) {
        putBoolean("app_browser_enabled", on);
    }

    @NonNull
    public String getPurchaseDefaultAction() {
        return getStringOrDefault("purchase_default_action", "api");
    }

    public boolean isInterstitialPrecacheResetCapping() {
        // On only for a stored 1.
        return getInt("ads_interstitial_precache_status_reset_capping", 0) == 1;
    }

    /**
     * Needs extra-show status 1 and a stored action list; the action must equal one
     * comma-separated entry exactly, with no trimming. A positive mute time must have passed since
     * the last interstitial, and the when-playing tri-state must allow it. Example: actions
     * "open,close", action "close", mute 10, last shown 4 minutes ago gives false.
     */
    public boolean shouldShowExtraInterstitial(@NonNull String action, boolean playing) {
        if (getInt("ads_interstitial_extra_show_status", 0) == 1) {
            String actions = getString("ads_interstitial_extra_show_actions");
            if (actions != null) {
                boolean contains = Arrays.asList(actions.split(",")).contains(action);
                int muteMinutes = getInt("ads_interstitial_extra_show_mute_time", 0);
                long lastShowTimestamp = getLong("ads_interstitial_last_show_timestamp", 0);
                // With no stored timestamp the difference covers the whole epoch in minutes, so
                // the mute check passes.
                long minutesSinceShow = (System.currentTimeMillis() - lastShowTimestamp) / 1000L / 60L;
                if (muteMinutes > 0 && minutesSinceShow < muteMinutes) {
                    return false;
                }
                // With the key absent the tri-state reads as 2 and allows the ad whether or not
                // playback runs; 0 allows it only when not playing, 1 only when playing.
                if (resolveTriState("ads_interstitial_extra_show_when_playing", playing)) {
                    return contains;
                }
            }
        }
        return false;
    }

    public void setFavLayoutType(int type) {
        putInt("fav_layout_type", type);
    }

    public int getFavLayoutType() {
        return getInt("fav_layout_type", 1);
    }

    /**
     * Promotes a pending temporary CMP to the main keys only when the rewrite flag is set: copies
     * the value and its version (default 1), then clears the temporary keys and the flag. Returns
     * whether a promotion happened.
     */
    public boolean migrateConsentCmp() {
        String cmpTmp = getConsentCmpTmp();
        if (cmpTmp != null && getBoolean("consent_cmp_tmp_rewrite", false)) {
            putBoolean("consent_cmp_tmp_rewrite", false);
            removeKey("consent_cmp_tmp");
            putString("consent_cmp", cmpTmp);
            putInt("consent_cmp_version", getInt("consent_cmp_version_tmp", 1));
            removeKey("consent_cmp_version_tmp");
            return true;
        }
        return false;
    }

    public void markConsentCmpRewrite() {
        // Arms migrateConsentCmp so the next call promotes any stored temporary CMP.
        putBoolean("consent_cmp_tmp_rewrite", true);
    }

    /**
     * A blocked manager gives false. So does the CMP "galsarel", which is also the default when
     * none is stored. Otherwise stored properties are refreshed from an initialized manager that
     * has data, and the stored status decides.
     */
    public boolean checkConsentStatus() {
        CmpManager manager = CmpManager.getInstance();
        // A null manager is handled like an unblocked one; only the stored CMP name and the stored
        // properties decide then.
        if (manager == null || !manager.isBlocked()) {
            String checkCmp = getConsentCmp();
            if ("galsarel".equals(checkCmp)) {
                return false;
            }

            if (manager != null && manager.isProviderSet()) {
                if (manager.hasConsentData()) {
                    setConsentProperties(manager.isConsentGiven(), manager.getProviderName());
                }
            }

            return getPropertiesConsentStatus() == 1;
        }

        return false;
    }

    public int getPropertiesConsentStatus() {
        // Default 0, so consent reads as not given until setConsentProperties stores 1.
        return getInt("properties_consent_status", 0);
    }

    public void setConsentProperties(boolean status, @Nullable String provider) {
        // Stores the status as 1 or 0 next to the provider name; a null provider is handed to
        // putString as null.
        int statusInt = status ? 1 : 0;
        putInt("properties_consent_status", statusInt);
        putString("properties_consent_provider", provider);
    }

    /**
     * Null when no provider was stored.
     */
    public String getPropertiesConsentProvider() {
        return getString("properties_consent_provider");
    }

    public void setPersonalizedAds(boolean status, boolean skipRestartConfig) {
        // Writes the key that isPersonalizedAds tests for presence, so any call makes that check
        // true.
        putBoolean("app_personalized_ads", status);
    }

    public void setSupportCommunication(boolean status, boolean skipRestartConfig) {
        // Writes the key that hasSupportCommunication tests for presence.
        putBoolean("support_communication", status);
    }

    public boolean isConsentCappingCmpStatusOn() {
        // Capping consent settings: status on only for 1; the getters below default to 1 for
        // types, 2 for buttons and 0 for force block.
        return getInt("consent_capping_cmp_status", 0) == 1;
    }

    public int getConsentCappingCmpType() {
        return getInt("consent_capping_cmp_type", 1);
    }

    public int getConsentCappingCmpCloseButton() {
        return getInt("consent_capping_cmp_close_button", 2);
    }

    public int getConsentCappingCmpBackButton() {
        return getInt("consent_capping_cmp_back_button", 2);
    }

    public int getConsentCappingCmpForceBlock() {
        return getInt("consent_capping_cmp_force_block", 0);
    }

    public int getConsentCmpStatus() {
        return getInt("consent_cmp_status", 0);
    }

    public int getConsentCappingBackButton() {
        return getInt("consent_capping_back_button", 2);
    }

    public int getConsentCappingForceBlock() {
        return getInt("consent_capping_force_block", 0);
    }

    public int getConsentCappingType() {
        return getInt("consent_capping_type", 1);
    }

    public int getConsentCappingPlayType() {
        return getInt("consent_capping_play_type", 1);
    }

    public int getConsentCappingPlayCloseButton() {
        return getInt("consent_capping_play_close_button", 2);
    }

    public int getConsentCappingPlayBackButton() {
        return getInt("consent_capping_play_back_button", 2);
    }

    public int getConsentCappingPlayForceBlock() {
        return getInt("consent_capping_play_force_block", 0);
    }

    public int getConsentCappingCloseButton() {
        return getInt("consent_capping_close_button", 2);
    }

    /**
     * Privacy settings screen options, with the same defaults as the other consent screens.
     */
    public int getConsentPrivacyForceBlock() {
        return getInt("consent_privacy_settings_force_block", 0);
    }

    public int getConsentPrivacyBackButton() {
        return getInt("consent_privacy_settings_back_button", 2);
    }

    public int getConsentPrivacyCloseButton() {
        return getInt("consent_privacy_settings_close_button", 2);
    }

    public boolean isConsentCmpSettingsAlert() {
        return getInt("consent_cmp_settings_alert", 0) == 1;
    }

    @NonNull
    public String getConsentCmp() {
        // The default "galsarel" makes checkConsentStatus return false for installs that never
        // stored a CMP.
        return getStringOrDefault("consent_cmp", "galsarel");
    }

    @Nullable
    public String getConsentCmpTmp() {
        return getString("consent_cmp_tmp");
    }

    /**
     * Null or 0 removes the key instead of storing 0.
     */
    public void setAdsMuted(@Nullable Integer mute) {
        if (mute == null || mute == 0) {
            removeKey("ads_muted");
        } else {
            putInt("ads_muted", mute);
        }
    }

    /**
     * Returns null when the key is absent and true for any non-zero value; it never returns false,
     * and a stored 0 also gives null.
     */
    public Boolean getAdsMuted() {
        Boolean muted = null;
        if (hasKey("ads_muted")) {
            int value = getInt("ads_muted", 0);
            if (value != 0) muted = true;
        }
        return muted;
    }

    public void markAdsLastOpenShown() {
        // elapsedRealtime value, read back by getSecondsSinceLastOpenAd.
        putLong("ads_last_open_ad_show", SystemClock.elapsedRealtime());
    }

    public void markAdsLastInterstitialShown() {
        // elapsedRealtime value, read back by getSecondsSinceLastInterstitial.
        putLong("ads_last_interstitial_show", SystemClock.elapsedRealtime());
    }

    public void markInterstitialLastShowTimestamp() {
        // Wall-clock value, read by the mute check in shouldShowExtraInterstitial.
        putLong("ads_interstitial_last_show_timestamp", System.currentTimeMillis());
    }

    public void hideSearchIconOnExplore() {
        putBoolean("show_search_icon_on_explore", false);
    }

    public boolean isNewUserFrom321() {
        return getBoolean("is_new_user_from_321", false);
    }

    /**
     * Synchronized like getOrCreateUserUuid, so the check and the creation cannot interleave
     * between threads on this instance.
     */
    public synchronized boolean hasUserUuid() {
        return hasKey("user_uuid") && !TextUtils.isEmpty(getString("user_uuid"));
    }

    /**
     * An id that exists but is blank after trimming, such as only spaces, is replaced in place
     * without applying the new-user defaults.
     */
    @NonNull
    public synchronized String getOrCreateUserUuid() {
        String uuid;
        if (hasUserUuid()) {
            uuid = getString("user_uuid");
            if (uuid == null || uuid.trim().isEmpty()) {
                uuid = UUID.randomUUID().toString();
                putString("user_uuid", uuid);
                putLong("user_uuid_created", System.currentTimeMillis());
            }
        } else {
            // First launch: create the id and apply new user defaults
            uuid = UUID.randomUUID().toString();
            putString("user_uuid", uuid);
            putLong("user_uuid_created", System.currentTimeMillis());
            // New users get background theme 6 as their default instead of 8, are flagged as new
            // users, and have the explore search icon hidden.
            putInt("theme_auto_default", 6);
            putBoolean("is_new_user_from_321", true);
            hideSearchIconOnExplore();
        }
        return uuid;
    }

    public boolean isShowMissingAlarmInfo() {
        return getBoolean("show_missing_alarm_info", true);
    }

    public void setShowMissingAlarmInfo(boolean on) {
        putBoolean("show_missing_alarm_info", on);
    }

    public boolean isAnalyticsConsentsSaved() {
        return getBoolean("is_analytics_consents_saved", false);
    }

    public void markAnalyticsConsentsSaved() {
        putBoolean("is_analytics_consents_saved", true);
    }

    /**
     * Only "firebase" and "internal" have status keys, on when 1 and defaulting to 1; any other
     * name counts as enabled.
     */
    public boolean isAnalyticsProviderEnabled(@NonNull String name) {
        String keyName = null;
        switch (name) {
            case "firebase": {
                keyName = "analytics_provider_firebase_status";
                break;
            }

            case "internal": {
                keyName = "analytics_provider_internal_status";
                break;
            }
        }

        if (keyName != null) {
            return getInt(keyName, 1) == 1;
        } else {
            return true;
        }
    }


    /**
     * Codes 1 to 4 pick specific display classes, and 0 or any other value gives MetaDisplayFull;
     * a new factory is built on each call.
     */
    @NonNull
    public MetadataFactory createMetadataFactory(PlayerService service) {
        int type = getMediaDisplayImpl();
        switch (type) {
            case 1:
                return new MetaDisplayWithSubtitle(service);
            case 2:
                return new MetaDisplayNameOnly(service);
            case 3:
                return new MetaDisplayStatusOnly(service);
            case 4:
                return new MetaDisplayOneLine(service);
            default:
                return new MetaDisplayFull(service);
        }
    }

    // 0 inverts the given value, 1 keeps it, anything else means true
    public boolean resolveTriState(@NonNull String name, boolean def) {
        // An absent key reads as 2.
        int val = getInt(name, 2);
        switch (val) {
            case 0: {
                return !def;
            }
            case 1: {
                return def;
            }
            default:
                return true;
        }
    }

    /**
     * Null when the key is absent.
     */
    public String load(@NonNull String key) {
        return getString(key);
    }

    /**
     * Returns def both when the key is absent and when the stored value comes back null.
     */
    public String load(@NonNull String key, String def) {
        String value = getString(key);
        return value != null ? value : def;
    }

    public int load(@NonNull String key, int def) {
        return getInt(key, def);
    }

    public boolean load(@NonNull String key, boolean def) {
        return getBoolean(key, def);
    }

    public void save(@NonNull String key, String val) {
        putString(key, val);
    }

    public void save(@NonNull String key, int val) {
        putInt(key, val);
    }

    public void save(@NonNull String key, long val) {
        putLong(key, val);
    }

    /**
     * Plain setters that delegate to the put methods without returning this for chaining.
     */
    public void setBoolean(@NonNull String key, boolean val) {
        putBoolean(key, val);
    }

    public void setInt(@NonNull String key, int val) {
        putInt(key, val);
    }

    public void setString(@NonNull String key, String val) {
        putString(key, val);
    }

    /**
     * Ready once a config was fetched without error (setUserConfigHasError(false)).
     */
    public boolean isUserConfigReady() {
        return !getBoolean("user_config_has_error", true);
    }

    public boolean shouldMarkLaunch() {
        // True until markLaunch stores any source string.
        return !hasKey("launch_mark");
    }

    public void markLaunch(@NonNull String source) {
        putString("launch_mark", source);
    }

    public boolean isInterstitialAllowedWithAutoPlay() {
        return getBoolean("interstitial_allowed_with_auto_play", false);
    }

    public boolean shouldMarkOnShow() {
        return getBoolean("should_mark_on_show", false);
    }

    public boolean skipInterstitialPreload() {
        return getBoolean("skip_interstitial_preload", false);
    }

    public boolean isConfigSyncEnabled() {
        return getBoolean("config_sync_enabled", true);
    }

    public boolean isSyncEnabled() {
        return getBoolean("sync_enabled", true);
    }

    public boolean isBluetoothInfoShown() {
        return getBoolean("bluetooth_info_shown", false);
    }

    public boolean isNoAdsActive() {
        return getBoolean("no_ads_active", false);
    }

    public boolean isResetBadgeVisible() {
        return getBoolean("reset_badge_visible", false);
    }

    public boolean isStationWebsiteEnabled() {
        return getBoolean("station_website_enabled", true);
    }

    public int getWebsiteBrowserType() {
        return getInt("website_browser_type", 0);
    }

    /**
     * Synchronized read-modify-write on this instance; getStartCount itself is not synchronized.
     */
    public synchronized void incrementLaunchCount() {
        putInt("launch_count", getStartCount() + 1);
    }

    public int getStartCount() {
        return getInt("launch_count", 0);
    }

    public boolean isAnalyticsConsent(boolean def) {
        return getBoolean("analytics_consent", def);
    }

    public void setAnalyticsConsent(boolean status, boolean skipRestartConfig) {
        putBoolean("analytics_consent", status);
    }

    public boolean isAnalyticsEnabled() {
        // Defaults to enabled when no choice was stored.
        return isAnalyticsConsent(true);
    }

    public boolean isCrashReportsConsent(boolean def) {
        return getBoolean("crash_reports_consent", def);
    }

    public void setCrashReportsConsent(boolean status, boolean skipRestartConfig) {
        putBoolean("crash_reports_consent", status);
    }

    public boolean isCrashReportingEnabled() {
        // Defaults to enabled when no choice was stored.
        return isCrashReportsConsent(true);
    }

    public void markConsentApplied() {
        putBoolean("consent_applied", true);
    }

    public boolean isConsentShown() {
        // Presence of the timestamp written by markConsentShown.
        return hasKey("consent_show_timestamp");
    }

    public void setRated() {
        putBoolean("app_rated", true);
    }

    public int getResumeMode() {
        return getInt("resume_mode", 0);
    }

    public boolean isResumeActionForced() {
        return getBoolean("resume_action_forced", false);
    }

    public int getAutostartMode() {
        return getInt("autostart_mode", 0);
    }

    public boolean isPauseOnDuck() {
        return getBoolean("pause_on_duck", false);
    }

    public boolean isBtDisconnectCancelEnabled() {
        AppConfigPrefs config = getAdditionalConfig();
        // Only a stored 1 enables it; no config or no field gives false.
        return config != null && config.btAutoStartDisconnectCancel != null && config.btAutoStartDisconnectCancel == 1;
    }

    public boolean isApiDisabled() {
        return getBoolean("api_disabled", false);
    }

    public boolean isSearchEnabled() {
        return getBoolean("search_enabled", true);
    }

    public boolean isProblemReportEnabled() {
        return getBoolean("problem_report_enabled", true);
    }

    public boolean isTvRecommendationsEnabled() {
        return getBoolean("tv_recommendations_enabled", true);
    }

    public boolean hasPendingTask() {
        return getBoolean("pending_task", false);
    }

    /**
     * Removes the id keys, so the next getOrCreateUserUuid takes the first-launch path and applies
     * the new-user defaults again.
     */
    public void clearUserData() {
        removeKey("user_uuid");
        removeKey("user_uuid_created");
        removeKey("user_products");
    }

    public void resetTvLogin() {
        // Same effect as clearUserData.
        clearUserData();
    }

    public void setPushConfigStatus(int status) {
        putInt("push_config_status", status);
    }

    public void setStartActionDelay(long delay) {
        putLong("start_action_delay", delay);
    }

    /**
     * The server's additional config as Prefs stores it (JSON under "additional_config").
     * featureStatus, reservedValue and delayMs have no field in the server's config, so they stay
     * null and their readers use their defaults.
     */
    static class AppConfigPrefs {

        /**
         * Gson maps fields by their Java names, so renaming one changes its JSON key, and values
         * saved under the old name stop loading into it.
         */
        Integer saveAsFab;
        Integer listRestart;
        Integer saveCappingShowInterstitial;
        Integer cacheInterstitialOnAutoplay;
        Integer reportCmpErrors;
        Integer interstitialSingleton;
        Integer featureStatus;
        Integer reservedValue;
        Integer nextStatus;
        Integer nextDelay;
        Integer webviewType;
        Integer didomiMode;
        Integer btAutoStartDisconnectCancel;
        Integer show_external_content_alert;
        Long slogansVersion;
        Long delayMs;

        /**
         * Copies server fields one by one; this object is what saveAdditionalConfig serializes.
         */
        AppConfigPrefs(@NonNull RemoteConfig.AdditionalConfig config) {
            saveAsFab = config.save_as_fab;
            listRestart = config.list_restart;
            saveCappingShowInterstitial = config.save_capping_show_interstitial;
            cacheInterstitialOnAutoplay = config.cache_interstitial_on_autoplay;
            reportCmpErrors = config.report_cmp_errors;
            interstitialSingleton = config.interstitial_singleton;
            nextStatus = config.next_status;
            nextDelay = config.next_delay;
            webviewType = config.webview_type;
            didomiMode = config.didomi_mode;
            btAutoStartDisconnectCancel = config.bt_auto_start_disconnect_cancel;
            show_external_content_alert = config.show_external_content_alert;
            slogansVersion = config.slogans_version;
        }
    }

    /**
     * Whether ActionDelayGate holds back a player action that follows the previous one too soon.
     */
    public boolean isActionDelayEnabled() {
        return getBoolean("action_delay_enabled", false);
    }
}
