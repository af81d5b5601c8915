/*
 * Fetches the device's remote configuration, copies its sections into Prefs, and then starts
 * follow-up work: post-config sync, analytics provider switches, a one-time station queue download
 * and a startup slogan refresh. execute hands each run to a single-thread executor, which calls
 * executeSynchronized for the request and the preference writes. It then schedules or cancels a
 * deferred retry through FrequencyCapping, depending on whether a first request has been marked as
 * passed, and finally loads the station queue. Slogans are downloaded on a separate executor, and
 * a static flag makes new requests return while a slogan task is pending. The updating flag lets
 * executeIfNotInProgress drop calls while a run is active.
 */
package api;

import app.ads.AdConfigParser;

import app.ads2.PostConfigRefresh;
import app.ads2.PostConfigSync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Severity;
import com.google.gson.JsonObject;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.prefs.Prefs;

import responses.ConfigResponse;
import responses.StartupSloganResponse;

import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import ads.PlayerManager;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import analytics.providers.EventsQueueProvider;
import analytics.providers.FirebaseProvider;


import app.storage.StartupSloganDao;
import app.storage.Station;
import app.storage.StationRepository;
import app.storage.StartupSlogan;

import http.FrequencyCapping;

import app.remote2.JsonItemsResponse;
import app.remote2.RemoteConfig;
import app.remote2.StationsResponse;

import util.log.LogHelper;
import logging2.Logger;

import events.AppInfoProperty;

/**
 * Single shared instance reached through get(); the private constructor keeps other code from
 * making more.
 */
public class UserConfigManager {

    private final LogHelper.TagBuilder logger = LogHelper.create("UserConfig");

    /**
     * Volatile, so a thread that reads a non-null value also sees the fully built object.
     */
    private static volatile UserConfigManager instance = null;

    /**
     * Runs execute() tasks one at a time in submission order, so config runs started through
     * execute never overlap each other.
     */
    private static final Executor userConfigExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("User Config Task"));
    /**
     * Kept apart from the config executor so a slow slogan download does not delay the next config
     * run.
     */
    private static final Executor slogansExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("Slogans Task"));

    /**
     * Read and written only under the class lock: set when a slogan task is submitted, cleared in
     * that task's finally block.
     */
    private static boolean slogansRunning = false;

    /**
     * Set only once a queued task starts running, so calls made while a task is still waiting in
     * the executor queue are not filtered by executeIfNotInProgress.
     */
    private boolean updating = false;
    /**
     * Created on the first executeSynchronized call, because it needs a Context; execute uses it
     * only after that call has run.
     */
    private FrequencyCapping deferredRunner;

    private UserConfigManager () {
    }

    /**
     * The candidate object is built before taking the lock; only the first thread through the
     * synchronized block stores its object, and every caller then returns the stored one.
     */
    public static UserConfigManager get() {
        if (instance == null) {
            UserConfigManager ucm = new UserConfigManager();
            synchronized (UserConfigManager.class) {
                if (instance == null) {
                    instance = ucm;
                }
            }
        }
        return instance;
    }

    /**
     * last_play_uri is read before the request because executeSynchronized can itself fill that
     * key. If it was empty beforehand, the key is set from init_station_uri again and the player
     * is asked to restore the last play. This happens even when the request failed. Example: on a
     * fresh install lastUri is null, the config stores a station URI, and playback restore
     * follows.
     */
    public void execute(@NonNull Context context, boolean customConfig, boolean ignoreVersion, @NonNull QueueManager queueManager) {
        userConfigExecutor.execute(() -> {
            updating = true;
            Prefs prefs = Prefs.getInstance(context);
            String lastUri = prefs.getString("last_play_uri");
            try {
                executeSynchronized(context.getApplicationContext(), customConfig, ignoreVersion);
                if (lastUri == null) {
                    prefs.putString("last_play_uri", prefs.getString("init_station_uri"));
                    PlayerManager.getInstance(context).restoreLastPlay();
                }
            } finally {
                updating = false;
            }
            // Once a successful apply has called markFirstRequestPassed, any pending retry is
            // cancelled. Until then, one retry of executeIfNotInProgress is scheduled, unless one
            // is already scheduled. deferredRunner is non-null here because executeSynchronized
            // has just run.
            if (prefs.isFirstRequestPassed()) {
                deferredRunner.cancel();
            } else if (!deferredRunner.isScheduled()) {
                deferredRunner.schedule(() -> executeIfNotInProgress(context, queueManager));
            }
            // Runs on every pass after the retry handling; executeQueueIfNeeded returns at once
            // after a queue has been saved.
            executeQueueIfNeeded(context, queueManager);
        });
    }

    /**
     * Passes ignoreVersion as false, so a config whose version equals the stored one stops the
     * apply step early.
     */
    public void executeIfNotInProgress(@NonNull Context context, @NonNull QueueManager queueManager) {
        executeIfNotInProgress(context, false, queueManager);
    }

    /**
     * Always starts a non-custom run, so the follow-up tasks at the end of executeSynchronized can
     * run after a full apply.
     */
    public void executeIfNotInProgress(@NonNull Context context, boolean ignoreVersion, @NonNull QueueManager queueManager) {
        if (updating) {
            return;
        }

        execute(context, false, ignoreVersion, queueManager);
    }

    @Nullable
    public ConfigResponse executeSynchronized(@NonNull Context context, boolean customConfig, boolean ignoreVersion) {
        Context appContext = context.getApplicationContext();

        if (deferredRunner == null) {
            deferredRunner = new FrequencyCapping(appContext);
        }

        ConfigResponse response = null;

        try {
            // Returns before any Prefs write, so the error flag, timestamps and follow-up tasks
            // are all left untouched when offline.
            if (!VariousHelper.isNetworkConnected(context)) {
                return null;
            }

            Prefs prefs = Prefs.getInstance(context);

            response = RadioApi.with(context).getDeviceConfig();

            // A failed or empty response skips the config values but still runs the follow-up tasks below
            applyConfig:
            {
                // Written before the branch, so both a success and a failure overwrite the flag
                // left by the previous run.
                prefs.setUserConfigHasError(!response.isSuccess());
                if (!response.isSuccess()) {
                    break applyConfig;
                }

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
                RemoteConfig config = response.getData();

                // Saved for every successful response, including one whose data is null.
                prefs.putLong("config_save_timestamp", System.currentTimeMillis());

                if (config == null) {
                    break applyConfig;
                }

                // When ignoreVersion is false and both the stored and the new version exist and
                // are equal, the method returns here. In that case nothing below is written, no
                // success broadcast is sent, and the follow-up block is skipped. Example: stored
                // 12, new 12 returns; stored 12, new 13 (or stored null) continues, and 13 is
                // stored further down.
                Long currentConfigVersion = prefs.getConfigVersion();
                Long newConfigVersion = config.config != null ? config.config.version : null;
                if (!ignoreVersion && currentConfigVersion != null && newConfigVersion != null
                        && newConfigVersion.equals(currentConfigVersion)) {
                    return response;
                }

                if (config.ads != null) {
                    prefs.putInt("ads_init", config.ads.init);
                    prefs.setAdsMuted(config.ads.muted);
                    if (config.ads.units != null) {
                        new AdConfigParser(prefs).parse(config);
                    }
                }

                // A missing purchases section clears both settings, so values from an earlier
                // config do not outlive it.
                if (config.purchases == null) {
                    prefs.saveExploreBuyIconConfig(null);
                    prefs.removeKey("purchase_default_action");
                } else {
                    prefs.saveExploreBuyIconConfig(config.purchases.explore_buy_icon);
                    prefs.putString("purchase_default_action", config.purchases.default_action);
                }

                StationRepository stationRepository;
                // Stores the initial station URI and makes sure the station is stored in the
                // repository. The station's ad flags are applied only when nothing has been played
                // yet or the last play is this same station. Example: if last_play_uri names a
                // different station, the station's banner and interstitial flags are ignored.
                if (config.station != null && config.station.uri != null) {
                    prefs.putString("init_station_uri", config.station.uri);

                    stationRepository = new StationRepository();
                    stationRepository.setContext(context);
                    Station station = Station.fromStationData(config.station);
                    stationRepository.assertStationSynchronized(station);

                    String lastPlayUri = prefs.getString("last_play_uri");
                    if (lastPlayUri == null || StringUtils.equalsNullSafe(config.station.uri, lastPlayUri)) {
                        if (config.station.ads != null) {
                            // The flags are inverted: banner true means banner ads are not
                            // temporarily disabled.
                            prefs.setAdsTemporaryDisabled(!config.station.ads.banner, !config.station.ads.interstitial);
                        }
                    }
                }

                // Passed even when null, so a config without expiration_time replaces the stored
                // value with null.
                Long expirationTime = config.config != null ? config.config.expiration_time : null;
                prefs.setConfigExpirationTime(expirationTime);

                // Stored only when present, so a config without a version keeps the earlier stored
                // version.
                if (newConfigVersion != null) {
                    prefs.setConfigVersion(newConfigVersion);
                }

                // Old search values are read with defaults (internal, instant, 600) before
                // writing, so the comparison below works on the first run too. The provider is
                // always overwritten; type and delay are overwritten only when present, and delay
                // only when positive.
                String searchProviderOldValue = prefs.getStringOrDefault("search_provider", "internal");
                String searchProviderNewValue = response.getSearchProvider();
                prefs.putString("search_provider", searchProviderNewValue);

                String searchTypeOldValue = prefs.getStringOrDefault("search_type", "instant");
                String searchTypeNewValue = null;
                int searchDelayOldValue = prefs.getInt("search_delay", 600);
                int searchDelayNewValue = -1;
                if (config.search != null) {
                    if (config.search.type != null) {
                        searchTypeNewValue = config.search.type;
                        prefs.putString("search_type", searchTypeNewValue);
                    }

                    if (config.search.delay != null && config.search.delay > 0) {
                        searchDelayNewValue = config.search.delay;
                        prefs.putInt("search_delay", searchDelayNewValue);
                    }
                }
                try {
                    // A broadcast goes out if any search value changed. Example: stored delay 600
                    // and new delay 800 sends it; a new delay of 0 is not written and does not
                    // count as a change.
                    if (!TextUtils.equals(searchProviderOldValue, searchProviderNewValue)
                            || (searchTypeNewValue != null && !TextUtils.equals(searchTypeOldValue, searchTypeNewValue))
                            || (searchDelayNewValue > 0 && searchDelayNewValue != searchDelayOldValue)) {
                        localBroadcastManager.sendBroadcast(new Intent("com.hv.galsarel.BROADCAST_CONFIG_SEARCH_REFRESH"));
                    }
                } catch (Exception ex) {
                    // A broadcast failure is logged at INFO level and does not stop the remaining
                    // sections from being applied.
                    Logger.logError(ex, Severity.INFO);
                }

                // Each feature value is written only when present, so absent values keep whatever
                // was stored before.
                if (config.features != null) {
                    if (config.features.lrp != null) {
                        prefs.putBoolean("features_lrp", config.features.lrp);
                    }
                    if (config.features.lrf != null) {
                        prefs.putBoolean("features_lrf", config.features.lrf);
                    }
                    if (config.features.engine_audio != null) {
                        prefs.putInt("features_engine_audio", config.features.engine_audio);
                    }
                }

                if (config.info != null) {
                    prefs.putString("nfo_title", config.info.title);
                    prefs.putString("info_url", config.info.url);
                }

                // A missing review section clears the review type but leaves review_show_global as
                // it was.
                if (config.review != null) {
                    prefs.putBoolean("review_show_global", config.review.enable);
                    prefs.setDefaultAppReviewType(config.review.type);
                } else {
                    prefs.setDefaultAppReviewType(null);
                }

                if (config.downloader != null) {
                    prefs.setDownloaderEngine(config.downloader.engine);
                }

                if (config.cast != null) {
                    prefs.setCastAppId(config.cast.app_id);
                }

                if (config.app_update != null) {
                    prefs.saveAppUpdate(config.app_update);
                }

                // Inside a present app_start section, a missing overlay status or time falls back
                // to 0. A missing launch_timeout, overlay or whole section removes the matching
                // keys.
                if (config.app_start != null) {
                    if (config.app_start.launch_timeout != null) {
                        prefs.putLong("app_start_launch_timeout", config.app_start.launch_timeout);
                    } else {
                        prefs.removeKey("app_start_launch_timeout");
                    }

                    if (config.app_start.overlay != null) {
                        int status = config.app_start.overlay.status != null ? config.app_start.overlay.status : 0;
                        prefs.putInt("app_start_overlay_status", status);

                        long time = config.app_start.overlay.time_ms != null ? config.app_start.overlay.time_ms : 0;
                        prefs.putLong("app_start_overlay_time", time);

                    } else {
                        prefs.removeKey("app_start_overlay_status");
                        prefs.removeKey("app_start_overlay_time");
                    }
                } else {
                    prefs.removeKey("app_start_launch_timeout");
                    prefs.removeKey("app_start_overlay_status");
                    prefs.removeKey("app_start_overlay_time");
                }

                // Fetches the same Prefs.getInstance(context) object as prefs; both names are used
                // below.
                Prefs galsarelPrefs = Prefs.getInstance(context);

                prefs.saveAdditionalConfig(config.additional);

                // Read back after saveAdditionalConfig. When the version differs from the one of
                // the stored slogans, a download starts. When it is absent, the stored slogan
                // version is cleared. Example: config 5 and stored 4 starts a task with 5, and the
                // stored version becomes 5 only after that task has saved the slogans.
                Long configSlogansVersion = galsarelPrefs.getConfigSlogansVersion();
                Long currentSlogansVersion = galsarelPrefs.getStartupSlogansVersion();
                if (configSlogansVersion != null) {
                    if (!configSlogansVersion.equals(currentSlogansVersion)) {
                        executeSlogansTaskIfNeeded(context, configSlogansVersion);
                    }
                } else {
                    galsarelPrefs.setStartupSlogansVersion(null);
                }

                // For each badge, status 1 stores the new version and clears the badge when the
                // version read back differs from the old one; any other status, or a missing entry
                // or section, resets it. Example: old 3 and new 4 clears the badge; old 3 and new
                // 3 leaves it.
                if (config.badges != null) {
                    if (config.badges.premium_tab != null) {
                        if (config.badges.premium_tab.status != null && config.badges.premium_tab.status == 1) {
                            long currentPremiumTabBadgeVersion = galsarelPrefs.getPremiumTabBadgeVersion();
                            galsarelPrefs.setPremiumTabBadgeVersion(config.badges.premium_tab.version);
                            if (currentPremiumTabBadgeVersion != galsarelPrefs.getPremiumTabBadgeVersion()) {
                                galsarelPrefs.clearMainBadge();
                            }
                        } else {
                            galsarelPrefs.resetMainBadge();
                        }
                    } else {
                        galsarelPrefs.resetMainBadge();
                    }

                    if (config.badges.explore_buy_icon != null) {
                        if (config.badges.explore_buy_icon.status != null && config.badges.explore_buy_icon.status == 1) {
                            long currentPremiumIconBadgeVersion = galsarelPrefs.getPremiumIconBadgeVersion();
                            galsarelPrefs.setPremiumIconBadgeVersion(config.badges.explore_buy_icon.version);
                            if (currentPremiumIconBadgeVersion != galsarelPrefs.getPremiumIconBadgeVersion()) {
                                galsarelPrefs.clearPremiumIconBadge();
                            }
                        } else {
                            galsarelPrefs.resetPremiumIconBadge();
                        }
                    } else {
                        galsarelPrefs.resetPremiumIconBadge();
                    }
                } else {
                    galsarelPrefs.resetMainBadge();
                    galsarelPrefs.resetPremiumIconBadge();
                }

                // Provider names other than the two handled are skipped. Each status is stored and
                // passed to setProviderEnabled, which acts only on 0 and 1.
                if (config.analytics != null && config.analytics.providers != null) {
                    for (RemoteConfig.ProviderConfig item : config.analytics.providers) {
                        switch (item.provider) {
                            case "firebase":
                                prefs.putInt("analytics_provider_firebase_status", item.status);
                                setProviderEnabled(appContext, FirebaseProvider.class, item.status);
                                break;
                            case "internal":
                                prefs.putInt("analytics_provider_internal_status", item.status);
                                setProviderEnabled(appContext, EventsQueueProvider.class, item.status);
                                break;
                        }
                    }
                }

                // The in-app browser stays enabled when the section is absent; otherwise only
                // status 1 enables it.
                prefs.setAppBrowserEnabled(
                        config.browser == null || config.browser.status == 1
                );

                // Gives a first-run install a play URI from the configured station before execute
                // checks the key.
                if (prefs.getString("last_play_uri") == null) {
                    prefs.putString("last_play_uri", prefs.getString("init_station_uri"));
                }

                // Inside a present app_reset.ads section, every missing field is stored as 0. The
                // loader and timeout keys are written whether or not units is present, and the
                // unit keys are removed when units is absent. Without the section, all eight keys
                // are removed.
                if (config.app_reset != null && config.app_reset.ads != null) {
                    int resumeStatus = config.app_reset.ads.status != null
                            ? config.app_reset.ads.status : 0;
                    prefs.putInt("app_resume_status", resumeStatus);

                    int resumeTime = config.app_reset.ads.time_seconds != null
                            ? config.app_reset.ads.time_seconds : 0;
                    prefs.putInt("app_resume_time", resumeTime);

                    int resumeWhenPlaying = config.app_reset.ads.when_playing != null
                            ? config.app_reset.ads.when_playing : 0;
                    prefs.putInt("app_resume_when_playing", resumeWhenPlaying);

                    int resumeLoader = config.app_reset.ads.show_loader_for_interstitial != null
                            ? config.app_reset.ads.show_loader_for_interstitial : 0;
                    prefs.putInt("app_resume_loader", resumeLoader);

                    long resumeTimeout = config.app_reset.ads.timeout != null
                            ? config.app_reset.ads.timeout : 0L;
                    prefs.putLong("app_resume_timeout", resumeTimeout);

                    if (config.app_reset.ads.units != null) {
                        int cacheInterstitial = config.app_reset.ads.units.cache_interstitial != null
                                ? config.app_reset.ads.units.cache_interstitial : 0;
                        prefs.putInt("app_resume_cache_interstitial", cacheInterstitial);

                        int useResumeOpenAd = config.app_reset.ads.units.use_resume_open_ad != null
                                ? config.app_reset.ads.units.use_resume_open_ad : 0;
                        prefs.putInt("app_resume_use_app_open", useResumeOpenAd);
                    } else {
                        prefs.removeKey("app_resume_cache_interstitial");
                        prefs.removeKey("app_resume_use_app_open");
                    }

                    int permanentTimestamp = config.app_reset.ads.permanent_timestamp != null
                            ? config.app_reset.ads.permanent_timestamp : 0;
                    prefs.putInt("app_resume_permanent_timestamp", permanentTimestamp);
                } else {
                    prefs.removeKey("app_resume_status");
                    prefs.removeKey("app_resume_time");
                    prefs.removeKey("app_resume_when_playing");
                    prefs.removeKey("app_resume_cache_interstitial");
                    prefs.removeKey("app_resume_loader");
                    prefs.removeKey("app_resume_timeout");
                    prefs.removeKey("app_resume_use_app_open");
                    prefs.removeKey("app_resume_permanent_timestamp");
                }

                // Same pattern for reload: missing fields become 0, and a missing section removes
                // all three keys.
                if (config.app_reset != null && config.app_reset.reload != null) {
                    int reloadStatus = config.app_reset.reload.status != null
                            ? config.app_reset.reload.status : 0;
                    prefs.putInt("app_reset_reload_status", reloadStatus);

                    int reloadTime = config.app_reset.reload.time_seconds != null
                            ? config.app_reset.reload.time_seconds : 0;
                    prefs.putInt("app_reset_reload_time", reloadTime);

                    int resetWhenPlaying = config.app_reset.reload.when_playing != null
                            ? config.app_reset.reload.when_playing : 0;
                    prefs.putInt("app_reset_when_playing", resetWhenPlaying);
                } else {
                    prefs.removeKey("app_reset_reload_status");
                    prefs.removeKey("app_reset_reload_time");
                    prefs.removeKey("app_reset_when_playing");
                }

                // Reached only at the end of a full apply; from then on execute cancels its
                // deferred retry instead of scheduling one.
                prefs.markFirstRequestPassed();

                localBroadcastManager.sendBroadcast(new Intent("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS"));
            }
        } catch (Exception e) {
            Logger.logError(e, Severity.ERROR);
            return response;
        }

        // A custom config run skips the app info event and the post-config sync and refresh.
        // Failures here are logged and do not change the returned response.
        if (!customConfig) {
            try {
                app.log.Logger.dispatchEvent(new AppInfoProperty(context));
                PostConfigSync.get(context).sync();
                PostConfigRefresh.get(context).refresh();
            } catch (Exception e) {
                Logger.logError(e, Severity.ERROR);
            }
        }

        return response;
    }

    /**
     * Status 1 adds a listener only if none of that class is registered, so repeated configs do
     * not stack duplicates. Status 0 removes all listeners of that class. Any other status, or a
     * class other than the two handled, changes nothing.
     */
    private void setProviderEnabled(@NonNull Context context, @NonNull Class<?> providerClass, int status) {
        switch (status) {
            case 1: {
                if (!app.log.Logger.hasListenerOf(providerClass)) {
                    Prefs prefs = Prefs.getInstance(context);
                    if (providerClass == EventsQueueProvider.class) {
                        app.log.Logger.addListener(new EventsQueueProvider(context, prefs));
                    } else if (providerClass == FirebaseProvider.class) {
                        app.log.Logger.addListener(new FirebaseProvider(context, prefs.getOrCreateUserUuid()));
                    }
                }
            } break;
            case 0: {
                if (app.log.Logger.hasListenerOf(providerClass)) {
                    app.log.Logger.removeListeners(providerClass);
                }
            } break;
        }
    }

    /**
     * Returns at once after a queue has been saved. The fetched queue is applied only when the
     * context is the application instance and no queue exists yet, but any successful response
     * marks the queue as saved, even one that was not applied. Failures are ignored and the
     * request is tried again on the next call.
     */
    public static void executeQueueIfNeeded(@NonNull Context context, @NonNull QueueManager queueManager) {
        if ((Prefs.getInstance(context)).isQueueSaved()) {
            return;
        }

        try {
            ApiResult<StationsResponse> response = RadioApi.with(context).getStationsQueue();
            if (response.isSuccess()) {
                if (context instanceof GalsarelApp
                        && queueManager.hasQueue() == false) {
                    StationsResponse responseData = response.getData();
                    if (responseData != null && responseData.items != null) {
                        ArrayList<Station> stations = new ArrayList<>();
                        for (app.remote2.Station station : responseData.items) {
                            stations.add(Station.fromStationData(station));
                        }
                        queueManager.setQueue(stations, false);
                    }
                }
                Prefs.getInstance(context).markQueueSaved();
            }
        } catch (Exception ignored) {}
    }

    /**
     * The check and set of slogansRunning happen under the class lock, so a call made while a task
     * is pending returns without queuing another one, even when it carries a newer version.
     */
    public static synchronized void executeSlogansTaskIfNeeded(final @NonNull Context context, final long newVersion) {
        if (slogansRunning) {
            return;
        }
        slogansRunning = true;

        slogansExecutor.execute(() -> {
            try {
                Prefs prefs = Prefs.getInstance(context);

                StartupSloganResponse response = RadioApi.with(context).getStartupSlogan();
                if (!response.isSuccess()) {
                    // A 404 clears the stored slogans but leaves the slogan version unchanged.
                    // Other failures change nothing, so a later config with a differing version
                    // tries again.
                    if (response.getResponseCode() == 404) {
                        StartupSloganDao startupSloganDao = new StartupSloganDao();
                        startupSloganDao.setContext(context);
                        startupSloganDao.clear();
                    }
                    return;
                }

                JsonItemsResponse result = response.getData();
                if (result == null || result.items == null) {
                    return;
                }

                // Each item maps language keys to objects holding a value and an optional premium.
                // Every language entry in one item gets that item's group id, and the id advances
                // once per item. Example: [{en, de}, {en}] gives en and de group 0, then en group
                // 1. An entry that fails to parse is skipped, and the group id still advances.
                ArrayList<StartupSlogan> startup_slogans = new ArrayList<>();

                int groupId = 0;
                for (JsonObject item : result.items) {
                    JsonObject sloganJson;
                    for (String key : item.keySet()) {
                        try {
                            sloganJson = item.getAsJsonObject(key);

                            StartupSlogan slogan = new StartupSlogan();
                            slogan.lang = key;
                            slogan.value = sloganJson.get("value").getAsString();
                            slogan.group_id = groupId;
                            // Null when premium is missing or JSON null; otherwise read as an int.
                            slogan.premium = !sloganJson.has("premium") || sloganJson.get("premium").isJsonNull() ? null : sloganJson.get("premium").getAsInt();
                            startup_slogans.add(slogan);

                        } catch (Exception ignore) {
                        }
                    }

                    groupId++;
                }

                StartupSloganDao startupSloganDao = new StartupSloganDao();
                startupSloganDao.setContext(context);
                // Replaces the stored slogans with the parsed list. The version is saved only
                // after this succeeds, so a failed run triggers a new download on the next config.
                startupSloganDao.updateAllItems(startup_slogans);

                prefs.setStartupSlogansVersion(newVersion);

            } catch (Exception e) {
                Logger.logError(e, Severity.ERROR);
            } finally {
                // Cleared under the same lock that guards the check, whether the task succeeded,
                // returned early or threw.
                synchronized (UserConfigManager.class) {
                    slogansRunning = false;
                }
            }
        });
    }
}
