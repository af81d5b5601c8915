/*
 * Sends stored install and push identifiers to the backend and saves the returned settings into
 * preferences. execute queues a task on a single-thread executor, so syncs run one at a time in
 * submission order. The task builds a small JSON object from preferences, posts it through
 * RadioAPI.configSave with the caller's tag, then stores ad delays, capping, the ads init flag,
 * the request interval and the search provider. When ad settings arrive it may initialize
 * MobileAds and broadcasts ACTION_ADS_INIT_CHANGED; each step is recorded on a timing object that
 * is finished at the end.
 */
package com.hv.galsarel.data.api;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.n;
import com.google.gson.o;
import com.hv.galsarel.b.e;
import com.hv.galsarel.data.api.responses.ConfigSyncResponse;
import com.hv.galsarel.dev.b;
import com.hv.galsarel.extra.a_2;
import com.hv.galsarel.helpers.p;
import com.hv.galsarel.helpers.u;
import com.hv.galsarel.proto.SimpleAsyncTask;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConfigSync {

    /**
     * Tags naming why a sync was started; the chosen one is sent with the request.
     */
    public static final String TAG_INIT = "init";
    public static final String TAG_TOKEN = "token";
    public static final String TAG_PUSH = "push";
    public static final String TAG_REFERRER = "referrer";
    public static final String TAG_REFRESH = "refresh";

    public static final String ACTION_ADS_INIT_CHANGED = "com.hv.galsarel.ADS_INIT_CHANGED";

    /**
     * One shared worker thread for all instances, so overlapping execute calls queue instead of
     * running in parallel.
     */
    private static final Executor exec = Executors.newSingleThreadExecutor(p.a("Config Sync Task"));

    private final b.a_2 LOG = b.a(ConfigSync.class.getSimpleName());

    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_GCM_TOKEN = "gcm_token";

    // Singleton
    private static volatile ConfigSync singleton;
    /**
     * Racing callers may each build a ConfigSync, but only the first one stored under the lock is
     * kept and returned.
     */
    public static ConfigSync get() {
        if (singleton == null) {
            ConfigSync res = new ConfigSync();
            synchronized (ConfigSync.class) {
                if (singleton == null) singleton = res;
            }
        }
        return singleton;
    }

    private ConfigSync() {}

    public void execute(@NonNull Context ctx, @NonNull final String tag) {
        // The application context is captured so the queued task does not hold on to the caller's
        // context.
        final Context mContext = ctx.getApplicationContext();
        new SimpleAsyncTask("ConfigSync Task") {
            @Override
            public void backgroundJob() {
                LOG.a("ConfigSync",tag);
                a_2 timing = new a_2("ConfigSync", null);
                // The sync runs only when u.a returns true; otherwise only the "No internet"
                // timing step is recorded.
                if(u.a(mContext)) {
                    Prefs prefs = Prefs.get(mContext);
                    timing.a("Get Settings instance");

                    // Called on the worker thread, so creating the API synchronously does not
                    // block the UI.
                    RadioAPI api = RadioAPI.withNonAsync(mContext);
                    timing.a("Get API instance");

                    // Fill data
                    n data = new n();
                    // Values are read from preferences and added only when present, so absent ones
                    // are left out of the JSON rather than sent as null; the referrer is stored as
                    // "install_referrer" but sent as "referrer".
                    String referrer = prefs.load("install_referrer");
                    if (referrer != null)
                        data.a("referrer", new o(referrer));
                    String fcmToken = prefs.load(KEY_GCM_TOKEN);
                    if (fcmToken != null)
                        data.a(KEY_GCM_TOKEN, new o(fcmToken));
                    timing.a("Load data complete");

                    // Load
                    ConfigSyncResponse config = api.configSave(data, tag);
                    timing.a("Request complete");
                    if (config != null) {
                        prefs.save("config_save_timestamp", System.currentTimeMillis());
                        if (config.ads != null) {
                            if (config.ads.delay != null) {
                                prefs.save("ads_show_delay", config.ads.delay.show);
                                prefs.save("ads_hide_delay", config.ads.delay.hide);
                            }
                            if (config.ads.capping != null) {
                                prefs.save("ads_capping_interstitial", config.ads.capping.interstitial);
                            }

                            // The ads init flag from the previous sync defaults to 1; MobileAds is
                            // initialized whenever the server sends init 1.
                            int prevAdsInit = prefs.load("ads_init", 1);
                            if (prevAdsInit == 0 && config.ads.init == 1) {
                                MobileAds.initialize(mContext, com.hv.galsarel.helpers.b.b());
                                timing.a("MobileAds");
                            } else if (config.ads.init == 1) {
                                MobileAds.initialize(mContext, com.hv.galsarel.helpers.b.b());
                                timing.a("MobileAds");
                            }
                            prefs.save("ads_init", config.ads.init);
                            // Broadcast after the new init value is saved, so receivers reading
                            // preferences see it.
                            Intent bIntent = new Intent();
                            bIntent.setAction(ACTION_ADS_INIT_CHANGED);
                            mContext.sendBroadcast(bIntent);
                            timing.a("Broadcast");
                        }

                        // Only a positive interval is stored, widened to long; zero or a missing
                        // block keeps the old value.
                        if (config.requests != null && config.requests.interval > 0)
                            prefs.save("requests_interval", (long) config.requests.interval);

                        prefs.save("search_provider", config.getSearchProvider());
                        timing.a("Save data");
                    }

                    // Runs after every sync that passed the connectivity check, whether or not the
                    // request succeeded.
                    com.belritra.a.a_2.a(new e(mContext));
                } else {
                    timing.a("No internet");
                }
                timing.a("Finish").d();
            }
        }.executeOnExecutor(exec);
    }
}
