/*
 * Sets up crash reporting, analytics providers, notification channels, night mode and alarm
 * restoration when the process starts, then watches activities and process foreground transitions
 * to decide when to try an app-open ad. Shared managers are created on first use behind
 * synchronized getters, and several alias getters hand back the same cached instance. The activity
 * lifecycle callbacks record the current activity, which the process resume observer reads to pick
 * the screens where an ad may be shown; skipNextResume lets a caller suppress one such attempt.
 * refreshProviders reruns the Bugsnag and Firebase setup after preferences change, relying on
 * remove-then-add so listeners are never registered twice.
 */
package com.hv.galsarel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bugsnag.android.Severity;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hv.galsarel.activities.AdProvidersListActivity;
import com.hv.galsarel.activities.PopupWindowActivity;
import com.hv.galsarel.activities.RateAppActivity;
import com.hv.galsarel.activities.RateAppPlayStoreActivity;
import com.hv.galsarel.activities.StartActivity;
import com.hv.galsarel.activities.settings.SettingsAAActivity;
import com.hv.galsarel.activities.settings.SettingsAdvancedActivity;
import com.hv.galsarel.activities.settings.SettingsAlarmsActivity;
import com.hv.galsarel.activities.settings.SettingsBatteryActivity;
import com.hv.galsarel.activities.settings.SettingsPrivacyActivity;
import com.hv.galsarel.activities.settings.SettingsSupportActivity;
import com.hv.galsarel.activities.settings.SettingsSupportUsActivity;
import com.hv.galsarel.managers.BluetoothAppManager;
import com.hv.galsarel.managers.HeadsetAppManager;

import analytics.providers.BugsnagProvider;
import analytics.providers.EventsQueueProvider;
import analytics.providers.FirebaseProvider;
import analytics.providers.PropertiesProvider;

import com.hv.galsarel.proto.prefs.Prefs;

import streams.IcyStreamHandler;

import core.BugsnagInitializer;
import core.BugsnagTracker;

import monitor.PlaybackMonitor;

import locale.LocaleUtils;

import app.cover.AlarmScheduler;
import app.cover.NotificationChannels;
import app.cover.ThreadUtils;

import services.AppDatabase;
import services.StorageManager;

import ads.AdManager;
import ads.AudioFocusManager;
import ads.PlayerManager;

import com.hv.galsarel.managers.queue.QueueManager;

import consent.CmpManager;

import app.image.ImageLoader;

import analytics.AnalyticsEvent;

import util.log.LogHelper;

import performance.PerformanceTracer;

import java.net.URL;
import java.net.URLStreamHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalsarelApp extends Application {

    // keep track of the current activity
    private Activity currentActivity;
    /**
     * Created on the first getDataManager call, always with the application context rather than an
     * activity.
     */
    private StorageManager dataManager;
    // headset app manager
    private HeadsetAppManager headsetAppManager;
    /**
     * Cached from AppDatabase.get on the first getDatabase call.
     */
    private AppDatabase database;
    // service manager
    private QueueManager serviceManager;

    /**
     * A single worker thread, so alarm restoration runs off the main thread and one task at a
     * time; it is used only through getStartupTasks.
     */
    private final ExecutorService alarmsSetupExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createThreadFactory("AlarmsSetup"));

    /**
     * Factory for URL stream handlers, installed only on KitKat and below. It gives
     * IcyStreamHandler for the "icy" scheme and null for anything else, and a null from a
     * URLStreamHandlerFactory makes java.net.URL fall back to its built-in handler, so http and
     * https keep working.
     */
    @Nullable
    private static URLStreamHandler createStreamHandler(String protocol) {
        if ("icy".equals(protocol)) {
            return new IcyStreamHandler();
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context exists, and before onCreate, so
        // every resource lookup in the process already sees the chosen locale.
        LocaleUtils.apply(this);
    }

    private AdManager adManager;
    private QueueManager queueManager;
    private CmpManager cmpManager;

    /**
     * Synchronized lazy creation: two threads calling at the same time still get one shared
     * AdManager. The getters below follow the same pattern.
     */
    public synchronized AdManager getAdManager() {
        if (adManager == null) {
            adManager = new AdManager(this);
        }
        return adManager;
    }

    public synchronized QueueManager getQueueManager() {
        if (queueManager == null) {
            queueManager = new QueueManager(this);
        }
        return queueManager;
    }

    /**
     * The single CmpManager also returned by getConsentManager and getPrivacyManager.
     */
    public synchronized CmpManager getCmpManager() {
        if (cmpManager == null) {
            cmpManager = new CmpManager(this);
        }
        return cmpManager;
    }

    /**
     * The consent and privacy names that callers use are the one CmpManager.
     */
    public CmpManager getConsentManager() {
        return getCmpManager();
    }

    public CmpManager getPrivacyManager() {
        return getCmpManager();
    }

    private AudioFocusManager audioFocus;

    public synchronized AudioFocusManager getAudioFocus() {
        if (audioFocus == null) {
            audioFocus = new AudioFocusManager(this);
        }
        return audioFocus;
    }

    /**
     * Set at the start of onCreate. Until then it is 0, so getStartupTime returns the time since
     * boot.
     */
    private long createdAt;

    /**
     * Milliseconds since the Application was created.
     */
    public long getStartupTime() {
        // elapsedRealtime is not affected by wall-clock changes. Example: created at 10000 ms,
        // called at 12500 ms, returns 2500.
        return SystemClock.elapsedRealtime() - createdAt;
    }

    public PlayerManager getPlayer() {
        return PlayerManager.getInstance(this);
    }

    public synchronized StorageManager getDataManager() {
        if (dataManager == null) {
            dataManager = new StorageManager(getApplicationContext());
        }
        return dataManager;
    }

    public synchronized BluetoothAppManager getBluetoothAppManager() {
        // No field here: BluetoothAppManager keeps its own instance, so this getter does not
        // cache.
        return BluetoothAppManager.getInstance(this);
    }

    public synchronized HeadsetAppManager getHeadsetAppManager() {
        if (headsetAppManager == null) {
            // The headset manager is handed the shared Prefs when it is built.
            headsetAppManager = new HeadsetAppManager(this, Prefs.get(this));
        }
        return headsetAppManager;
    }

    public synchronized AppDatabase getDatabase() {
        // The same lazy pattern as the other getters, written as a single expression.
        return (database != null) ? database : (database = AppDatabase.get(this));
    }

    /**
     * serviceManager ends up as the very object getQueueManager returns, so getServiceManager,
     * getTaskExecutor, getQueueManager and getPlayerSource all share one queue.
     */
    public synchronized QueueManager getServiceManager() {
        if (serviceManager == null) {
            serviceManager = getQueueManager();
        }

        return serviceManager;
    }

    /**
     * The names other parts call these managers by.
     */
    public BluetoothAppManager getBluetoothManager() {
        return getBluetoothAppManager();
    }

    public HeadsetAppManager getHeadsetManager() {
        return getHeadsetAppManager();
    }

    public PlayerManager getPlayerManager() {
        return getPlayer();
    }

    /**
     * The queue that the alarm player starts its station through.
     */
    public QueueManager getPlayerSource() {
        return getQueueManager();
    }

    public QueueManager getTaskExecutor() {
        return getServiceManager();
    }

    /**
     * Held in memory only, so it is false again after every process restart.
     */
    private boolean introShown;

    /**
     * True once the start screen has handed over to the dashboard in this process.
     */
    public boolean isIntroShown() {
        return introShown;
    }

    public void setIntroShown() {
        introShown = true;
    }

    /**
     * The start options the dashboard is opened with; none are received in this build (as
     * ActivityThemed.getStartupConfig).
     */
    @Nullable
    public startup.StartupConfig getStartConfig() {
        return null;
    }

    private BugsnagTracker bugsnagTracker;
    private FirebaseProvider firebaseProvider;
    private BugsnagProvider eventsProvider;

    /**
     * Callback given to BugsnagInitializer.load. It does nothing while crash reporting is off (no
     * tracker); otherwise it applies the loaded config and retries registering the events
     * provider, since Bugsnag may only now have started.
     */
    private void applyBugsnagConfig(BugsnagInitializer.BugsnagInitCallback bugsnagInitCallback) {
        if (bugsnagTracker != null) {
            bugsnagTracker.apply(bugsnagInitCallback);
            addBugsnagProvider();
        }
    }

    /**
     * The Bugsnag events provider is registered only once Bugsnag has started: before that, Bugsnag
     * refuses every call.
     */
    private void addBugsnagProvider() {
        if (bugsnagTracker == null || !bugsnagTracker.isStarted()) {
            return;
        }
        if (eventsProvider == null) {
            eventsProvider = new BugsnagProvider();
        }
        // Removing by class before adding keeps exactly one BugsnagProvider, whether this runs
        // from setupBugsnag or from applyBugsnagConfig.
        app.log.Logger.removeListeners(BugsnagProvider.class);
        app.log.Logger.addListener(eventsProvider);
    }

    private void initCaches() {
        // Both the plain alarms and the scheduled alarms are registered again; this runs on the
        // alarmsSetupExecutor thread.
        AlarmScheduler.setupAllAlarms(getApplicationContext());
        AlarmScheduler.setupAllScheduleAlarms(getApplicationContext());
    }

    /**
     * Flips to true on the first run of a getStartupTasks Runnable and never back.
     */
    private final java.util.concurrent.atomic.AtomicBoolean startupTasksStarted = new java.util.concurrent.atomic.AtomicBoolean();

    /**
     * The start work that also a player service started without a screen needs: the stored alarms
     * restored, once per process, on alarmsSetupExecutor.
     */
    public Runnable getStartupTasks() {
        return () -> {
            // Only the first Runnable to run, from onCreate or from a service, queues initCaches;
            // every later run does nothing.
            if (startupTasksStarted.compareAndSet(false, true)) {
                alarmsSetupExecutor.execute(this::initCaches);
            }
        };
    }

    private static void handleDeferredLink(AppLinkData deferredLink) {
    }

    /**
     * Returns whether crash reporting is enabled. It is also called from refreshProviders, so the
     * local provider is removed before it is added again, which keeps it from being registered
     * twice. When reporting is off, the existing tracker is disabled and taken off
     * logging2.Logger.
     */
    private boolean setupBugsnag(Prefs prefs, String internalId) {
        // Returns this flag, so onCreate starts BugsnagInitializer only when crash reporting is
        // on.
        boolean reportCrashes = prefs.isCrashReportingEnabled();
        if (reportCrashes) {
            if (bugsnagTracker == null) {
                bugsnagTracker = new BugsnagTracker(this);
            }

            // The tracker is reused across calls, and the user id is set again each time.
            bugsnagTracker.setUserId(internalId);

            logging2.Logger.removeListener(bugsnagTracker);
            logging2.Logger.addListener(bugsnagTracker);

            app.log.Logger.removeListeners(BugsnagProvider.class);
            // Adds the events provider only if Bugsnag has already started; otherwise
            // applyBugsnagConfig adds it later.
            addBugsnagProvider();
        } else {
            if (bugsnagTracker != null) {
                bugsnagTracker.disable();
                logging2.Logger.removeListener(bugsnagTracker);
            }
            app.log.Logger.removeListeners(BugsnagProvider.class);
        }

        return reportCrashes;
    }

    private boolean setupFirebase(Prefs prefs, String internalId) {
        // Firebase needs both the global analytics switch and its own per-provider switch.
        boolean providerAvailable = prefs.isAnalyticsEnabled() && prefs.isAnalyticsProviderEnabled("firebase");

        // Removed every time, so turning analytics off takes effect at once; it is added back
        // below only when allowed. The instance built on the first call, with that call's
        // internalId, is the one reused.
        app.log.Logger.removeListeners(FirebaseProvider.class);

        if (providerAvailable) {
            if (firebaseProvider == null) {
                firebaseProvider = new FirebaseProvider(this, internalId);
            }

            app.log.Logger.addListener(firebaseProvider);
        }

        return providerAvailable;
    }

    private void applyNightMode(final Prefs prefs) {
        // A value of 4 sets night mode on. A value of 6 follows the system on Android 10 and later
        // and follows battery saver below that. Any other value sets night mode off.
        final int theme = prefs.getThemeBgResolved();
        switch (theme) {
            case 4:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    private void applyAnalyticsConsent(final Prefs prefs) {
        // Pushes the stored analytics choice into the Facebook and Firebase SDKs, then records
        // that the consent was applied.
        setAnalyticsEnabled(prefs.isAnalyticsEnabled());
        prefs.markConsentApplied();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken right after super.onCreate so getStartupTime measures from here.
        createdAt = SystemClock.elapsedRealtime();
        PerformanceTracer tracer = PerformanceTracer.get();
        tracer.begin("performance", "startup cold", "app.create total")
                .mark("performance", "app.create timestamp");

        // A stream handler factory can be set only once per JVM, and a second call throws an
        // Error, so Throwable is caught and ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                URL.setURLStreamHandlerFactory(GalsarelApp::createStreamHandler);
            } catch (Throwable ignore) {
            }
        }

        tracer.begin("performance", "app.create - preferences init");
        final Prefs prefs = Prefs.get(this);
        tracer.finish("performance", "app.create - preferences init");

        tracer.begin("performance", "app.create - load uuid");
        // Read before getOrCreateUserUuid, which creates the id, so a first launch is still seen
        // as a new install.
        boolean newInstall = !prefs.hasUserUuid();
        final String internalId = prefs.getOrCreateUserUuid();
        final boolean trackingConsent = prefs.shouldPreviousProvidersUpdate();
        tracer.finish("performance", "app.create - load uuid");

        tracer.begin("performance", "app.create - bugsnag init");
        if (setupBugsnag(prefs, internalId)) {
            tracer.finish("performance", "app.create - bugsnag init");

            // The config loaded by BugsnagInitializer is passed to applyBugsnagConfig.
            new BugsnagInitializer(getApplicationContext()).load(this::applyBugsnagConfig);
        }

        tracer.begin("performance", "app.create - firebase init");
        if (setupFirebase(prefs, internalId)) {
            tracer.finish("performance", "app.create - firebase init");
        }

        // Consent is pushed to the SDKs only when shouldPreviousProvidersUpdate asks for it.
        if (trackingConsent) {
            tracer.begin("performance", "app.create - update providers");
            applyAnalyticsConsent(prefs);
            tracer.finish("performance", "app.create - update providers");
        }

        if (prefs.isAnalyticsProviderEnabled("internal")) {
            tracer.begin("performance", "app.create - app events provider init");
            // The internal events provider is added once here; refreshProviders never adds or
            // removes it.
            app.log.Logger.addListener(new EventsQueueProvider(this, prefs));
            tracer.finish("performance", "app.create - app events provider init");
        }

        tracer.begin("performance", "app.create - app properties provider");
        // Added on every start, whatever the analytics settings are.
        app.log.Logger.addListener(new PropertiesProvider(this));
        tracer.finish("performance", "app.create - app properties provider");

        tracer.begin("performance", "app.create - notification channels init");
        NotificationChannels.updateChannels(this, false);
        tracer.finish("performance", "app.create - notification channels init");

        tracer.begin("performance", "app.create - setup night mode");
        applyNightMode(prefs);
        tracer.finish("performance", "app.create - setup night mode");

        // On a new install the alarms are not restored here; a later getStartupTasks().run(), for
        // example from a player service, can still do it once.
        if (!newInstall) {
            getStartupTasks().run();
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Wall-clock time of the most recent stop of any activity, written to Prefs on
                // each stop.
                prefs.putLong("last_activity_stop_timestamp", System.currentTimeMillis());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // The process-level ON_RESUME fires when the app comes back to the foreground, not on
        // every activity resume.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {

            private final LogHelper.TagBuilder logger = LogHelper.create("App.onResume");

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                // Returns early so a second app-open ad is not requested while one is already on
                // screen.
                if (getAdManager().isAppOpenShowing()) {
                    return;
                }

                // Coming back from a Google Mobile Ads full-screen activity neither shows an ad
                // nor counts as a resume.
                if (currentActivity instanceof AdActivity) {
                    return;
                }

                PlaybackMonitor monitor = PlaybackMonitor.get(getApplicationContext());
                // The resume action runs when Prefs forces it or when the database has not
                // disabled it; the forced flag wins over the database.
                if (currentActivity != null && (prefs.isResumeActionForced() || !getDatabase().isResumeActionDisabled())) {

                    // screens on which the resume action is not run
                    boolean process = !(currentActivity instanceof StartActivity) &&
                            !(currentActivity instanceof RateAppPlayStoreActivity) &&
                            !(currentActivity instanceof SettingsSupportUsActivity) &&
                            !(currentActivity instanceof AdProvidersListActivity) &&
                            !(currentActivity instanceof SettingsPrivacyActivity) &&
                            !(currentActivity instanceof PopupWindowActivity) &&
                            !(currentActivity instanceof SettingsSupportActivity) &&
                            !(currentActivity instanceof SettingsBatteryActivity) &&
                            !(currentActivity instanceof SettingsAlarmsActivity) &&
                            !(currentActivity instanceof SettingsAdvancedActivity) &&
                            !(currentActivity instanceof SettingsAAActivity) &&
                            !(currentActivity instanceof RateAppActivity);

                    if (process) {
                        // skipNextResume covers exactly one resume: the flag is cleared and no ad
                        // is tried, and the next qualifying resume tries again.
                        if (skipNextResume) {
                            skipNextResume = false;
                        } else if (getAdManager().tryShowAppOpen(currentActivity, "resume", null)) {
                            // When an ad was shown, the monitor is told and the resume counting
                            // below is skipped.
                            monitor.onShown();
                            return;
                        }
                    }
                }

                // In resume mode 2, each resume that did not show an ad is counted, and once the
                // monitor reports it has reached 1, an app-open ad is preloaded, except on
                // StartActivity.
                if (prefs.getResumeMode() == 2) {
                    monitor.countResume();

                    if (!(currentActivity instanceof StartActivity) && monitor.hasReached(1)) {
                        getAdManager().loadAppOpen(2);
                    }
                }
            }

        });
        // Runs at the end of onCreate, after Prefs and the analytics listeners are set up.
        getHeadsetAppManager().updateRegistration();
        tracer.finish("performance", "app.create total");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the cache only if an ImageLoader already exists, so a low-memory callback does
        // not create one.
        if (ImageLoader.hasInstance()) {
            ImageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim request is sent to the analytics listeners as an event that carries the trim
        // level.
        app.log.Logger.dispatchMessage(new AnalyticsEvent("Trim Memory")
                .putProperty("Level", level));
    }

    /**
     * Set by skipNextResume and read and cleared only in the process resume observer.
     */
    private boolean skipNextResume = false;

    public void skipNextResume() {
        skipNextResume = true;
    }

    public void setAnalyticsEnabled(boolean enabled) {

        // fullyInitialize runs only when consent is granted. The enabled flag also
        // toggles auto-init, event logging and advertiser-id collection.
        FacebookSdk.setAutoInitEnabled(enabled);
        if (enabled) {
            // fullyInitialize is called only when enabled is true.
            FacebookSdk.fullyInitialize();
        }
        FacebookSdk.setAutoLogAppEventsEnabled(enabled);
        FacebookSdk.setAdvertiserIDCollectionEnabled(enabled);
        // When consent is granted, the deferred link is fetched, and the handler ignores the result.
        if (enabled) {
            AppLinkData.fetchDeferredAppLinkData(this, GalsarelApp::handleDeferredLink);
        }

        try {
            // A failure from FirebaseAnalytics is logged as a warning and not rethrown, so the
            // consent is still marked as applied below.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled);
        } catch (Exception e) {
            logging2.Logger.logError(e, Severity.WARNING);
        }

        Prefs.get(this).markConsentApplied();
    }

    /**
     * Applies the user's support-communication choice to the analytics SDKs.
     */
    public void applySupportCommunication(boolean enabled) {
        setAnalyticsEnabled(enabled);
    }

    /**
     * Forgets that the consent was applied, until it is applied again.
     */
    public void resetConsentState() {
        Prefs.get(this).removeKey("consent_applied");
    }

    public void refreshProviders() {
        final Prefs prefs = Prefs.get(this);
        // Gets or creates the same user id that onCreate used.
        final String internalId = prefs.getOrCreateUserUuid();

        // Only Bugsnag and Firebase are set up again here; BugsnagInitializer is not rerun and the
        // internal and properties providers are left as they are.
        setupBugsnag(prefs, internalId);
        setupFirebase(prefs, internalId);
    }

    /**
     * Who the banner listeners (AppAdListener) tell of ad clicks. Nothing in the app keeps ad
     * clicks, so there is none; AppAdListener then runs only its click action.
     */
    @Nullable
    public com.hv.galsarel.managers.AdClickTracker getTracker() {
        return null;
    }
}
