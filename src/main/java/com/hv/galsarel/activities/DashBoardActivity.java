package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adsupport.AdEventHandler;

import alarms.AlarmEditFragment;
import alarms.AlarmListFragment;


import app.annotations.ActivityName;

import app.AppComponents;

import com.hv.galsarel.proto.ActivityThemed;
import base.DialogHost;
import base.HelperFragment;
import base.LaunchSource;
import base.NavigationHost;
import base.PlayerCallbackHost;
import base.PlayerEvent;
import base.PopupHost;
import base.PushRegistrar;
import base.ToolbarHost;

import bootstrap.core.AppBootstrap;

import cast.StationInfo;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bugsnag.android.Severity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.settings.SettingsSupportActivity;
import com.hv.galsarel.dialogs.m3.AppAcceptTermsDialog;
import com.hv.galsarel.fragments.PlayerFragment;
import com.hv.galsarel.fragments.search.SearchRadioPopupFragment;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.SelfUpdateManager;
import com.hv.galsarel.proto.ads.AdsManager;
import com.hv.galsarel.proto.bottomnav.AppBottomNavigationView;
import com.hv.galsarel.proto.data.BaseModel;
import com.hv.galsarel.services.PlayerService;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import common.RefreshableFragment;

import config.ConfigSyncHelper;

import logging.DebugLog;

import deeplinks.DeepLinkResolver;

import dialogs.BluetoothConnectDialog;
import dialogs.MissingAlarmDialog;
import dialogs.RewardedInfoDialog;

import eventbus.EventHandler;

import events.ConsentEvent;
import events.ScreenViewEvent;
import events.SimpleEvent;

import favorites.PlayerTabFragment;
import favorites.StationActionFragment;

import home.ConfigFragment;
import home.ExploreFragment;
import home.HomeTabFragment;
import home.RadioFeedFragment;
import home.StationsListFragment;

import java.util.ArrayList;
import java.util.List;

import launch.LaunchState;

import links.DeepLinkTracker;

import util.log.LogHelper;

import models.AlarmModel;
import models.AlarmsTable;
import models.Schedule;
import app.storage.Station;
import models.StationDao;

import navigation.FragmentController;
import navigation.FragmentListener;

import overlays.StartupFragment;

import performance.PerformanceTracer;
import perf.ResumeTrace;
import perf.StartupTrace;

import playback.PlayerCallbacks;

import popups.PopupConfig;

import com.hv.galsarel.proto.prefs.Prefs;

import purchase.BuyMessageDialog;

import receivers.SessionManager;

import logging2.Logger;

import schedules.ScheduleEditFragment;
import schedules.ScheduleListFragment;

import screens.AboutFragment;
import screens.BrowseTabFragment;
import screens.DiscoverFragment;
import screens.HelpFragment;
import screens.HistoryFragment;
import screens.HomeFragment;
import screens.MoreTabFragment;
import screens.PopupMessageFragment;
import screens.StationWebsiteFragment;

import search.SearchResultsFragment;
import search.SearchTabFragment;

import service.CommandSender;
import service.PlaybackRequest;

import startup.StartupConfig;

import sync.SyncManager;

import tasks.StartupTaskRunner;

import app.theme.ThemeHelper;

import analytics.AnalyticsEvent;

import ui.BaseTabFragment;

import usage.UsageStats;

import utils.DeepLinkUtils;
import com.hv.galsarel.proto.sync.SyncEventBus;
import utils.LinkUtils;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;

@ActivityName(simpleActivityName = "Dashboard")
public class DashBoardActivity extends ActivityThemed
        implements ToolbarHost, NavigationHost, PopupHost, PlayerCallbackHost,
        PlayerFragment.PlayerStateListener, DialogHost, InstallReferrerStateListener,
        AppAcceptTermsDialog.Callback {

    static {
        // Runs once when the class loads, before any layout of this activity is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private final LogHelper.TagBuilder logger = LogHelper.create("DashboardActivity");

    private InstallReferrerClient installReferrerClient;
    private FragmentController fragmentController;
    public AppBottomNavigationView bottomNavigation;
    public AdsManager adsManager;
    private FrameLayout[] tabContainers;
    private Runnable pendingTask = null;
    private int currentFragmentId = 0;
    public Boolean bannerAdsVisible = null;
    private int themeState = 0;
    private SelfUpdateManager selfUpdateManager;
    private HelperFragment helperFragment;
    private PlayerCallbacks playerCallbacks;
    private StartupTaskRunner sessionTracker;
    private PerformanceTracer startupTrace;
    private Configuration lastConfiguration;

    private final Runnable adClosedCallback = () -> onInterstitialClosed();

    private void onInterstitialClosed() {
        // The pending play request is started only if the app is at least STARTED. It is dropped
        // in both cases, so a request never survives past one interstitial close.
        boolean isForeground = ProcessLifecycleOwner.get()
                .getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);

        Logger.log("InterstitialAd: onAdClosed, isForeground=" + isForeground);

        if (isForeground) {
            PlaybackRequest request = getPlayerController().getPendingRequest();
            if (request != null) {
                CommandSender.play(getApplicationContext(), request);
            }
        }

        getPlayerController().setPendingRequest(null);
    }

    @SuppressLint("RestrictedApi")
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private final Object cleanupLock = new Object();
    private final ArrayList<Target> pendingImageTargets = new ArrayList<>();
    private BroadcastReceiver configReceiver = null;
    private BroadcastReceiver noAdsIconReceiver = null;
    private boolean activityCreatedOnce = false;
    private NavigationBarView.OnItemSelectedListener itemSelectedListener;
    private NavigationBarView.OnItemReselectedListener itemReselectedListener;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        // Bootstrap runs before super.onCreate so app services exist by the time the base class
        // and fragment restore use them.
        AppBootstrap.up(this);
        PerformanceTracer perf = PerformanceTracer.get().mark("performance", "dash.create timestamp");
        // A restored instance still counts as a cold start if the tracer holds the "startup cold"
        // marker. In that case startupTrace is kept so onResume and onUiReady can finish the
        // measurement.
        boolean coldStart = savedInstanceState == null || perf.has("performance", "startup cold");
        if (coldStart) {
            startupTrace = perf;
        }
        StartupTrace trace = coldStart ? new StartupTrace(PerformanceTracer.get(), "performance") : null;
        if (trace != null) trace.begin();
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            trackLaunchEvent("dashboard_create", System.currentTimeMillis());
        }
        StartupConfig startup = getStartupConfig();
        // playerAdsPending is false before terms are accepted, and also for a premium user while
        // the startup config is active. It selects which layout is inflated.
        boolean playerAdsPending = Prefs.get(this).isTermsAccepted()
                && !(startup != null && startup.isActive() && isPremium());
        if (trace != null) trace.markSuperCreated();
        if (trace != null) trace.startContentView();
        setContentView(playerAdsPending ? 2131623969 : 2131623968);
        if (trace != null) trace.endContentView();
        ThemeHelper.applyTheme(this);
        themeState = ThemeHelper.getThemeId(this);
        if (trace != null) trace.startViews();
        // Array index equals tab index: 0 home, 1 browse, 2 search, 3 player, 4 more. This must
        // stay aligned with tabIndexToContainerId, tabIndexToMenuId and ensureTabFragment.
        tabContainers = new FrameLayout[5];
        tabContainers[0] = findViewById(R.id.tabHome);
        tabContainers[3] = findViewById(R.id.tabPlayer);
        tabContainers[1] = findViewById(R.id.tabBrowse);
        tabContainers[4] = findViewById(R.id.tabMore);
        tabContainers[2] = findViewById(R.id.tabSearch);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        ThemeHelper.applyNavigationBarColor(this);
        findViewById(R.id.mainFragmentContainer).setBackgroundColor(ThemeHelper.getBackgroundColor(this));
        if (trace != null) trace.endViews();
        if (trace != null) trace.startAds();
        adsManager = new AdsManager(this, findViewById(R.id.mainActivityRoot), getStartupConfig());
        adsManager.setAdView(findViewById(R.id.mainAdView));
        adsManager.setProgressView(findViewById(R.id.mainActivityWaitingAdsProgress));
        adsManager.setEventHandler(new AdEventHandler(this));

        // The banner state survives recreation. The restored value is applied right away instead
        // of waiting for billing.
        if (savedInstanceState != null && savedInstanceState.containsKey("bannerAdsVisible")) {
            bannerAdsVisible = savedInstanceState.getBoolean("bannerAdsVisible");
        }
        if (bannerAdsVisible != null) {
            adsManager.setBannerVisible(bannerAdsVisible, "onCreate");
        }

        playerCallbacks = new PlayerCallbacks(this);

        fragmentController = new FragmentController(
                getSupportFragmentManager(),
                new FragmentListener() {
                    @Override
                    public void onBackStackChanged() {
                        notifyFragmentsPaused();
                    }

                    @Override
                    public void onFragmentsChanged() {
                        notifyFragmentsPaused();
                    }
                });

        Prefs appPreferences = Prefs.get(getApplicationContext());
        if (savedInstanceState != null) {
            fragmentController.restoreState(savedInstanceState);
            if (savedInstanceState.containsKey("currentFragmentId")) {
                // An unknown stored id maps to tab 3, not 0. Example: a stored 7 restores the
                // player tab.
                currentFragmentId = tabIndexFromStored(savedInstanceState.getInt("currentFragmentId", 0));
                showTabContainer(currentFragmentId);
                bottomNavigation.setSelectedItemId(tabIndexToMenuId(currentFragmentId));
            }
        } else {
            // A stored startup_tab of 1 opens the favorites tab (3). Any other value, including a
            // missing pref, opens home (0).
            int defaultTab = appPreferences.getInt("startup_tab", 0) == 1 ? 3 : 0;
            if (defaultTab == 3) {
                logTabSelection("select_fav_tab");
            }
            ensureTabFragment(defaultTab);
            bottomNavigation.setSelectedItemId(tabIndexToMenuId(defaultTab));
            bottomNavigation.post(this::notifySelectedTabVisible);
        }

        // Listeners are attached only after the initial selection above, so restoring or choosing
        // the start tab does not run onTabItemSelected. The lambdas are kept in fields so
        // setBottomNavSelection can detach and reattach them.
        bottomNavigation.setOnItemSelectedListener(itemSelectedListener = item -> onTabItemSelected(item));
        bottomNavigation.setOnItemReselectedListener(itemReselectedListener = item -> onTabItemReselected(item));

        if (savedInstanceState != null) {
            // The flag is restored before onNewIntent so autoplay in onNewIntent runs only on the
            // first creation, not after recreation. It is set to true right after.
            activityCreatedOnce = savedInstanceState.getBoolean("isActivityCreatedOnce", false);
        }
        onNewIntent(getIntent());
        activityCreatedOnce = true;

        SystemCompat.fixOverflowButtonColor(this);

        if (savedInstanceState == null) {
            app.log.Logger.logEvent("App Force Flush Settings", "ON_CREATE");
            appPreferences.incrementLaunchCount();
        }

        // The referrer is queried on every launch until one OK response stores it. The failed
        // response codes leave the flag false, so the next launch retries.
        if (!appPreferences.getBoolean("install_referrer_saved", false)) {
            try {
                installReferrerClient = InstallReferrerClient.newBuilder(this).build();
                installReferrerClient.startConnection(this);
            } catch (Exception ex) {
                // A missing bind permission for the referrer service is reported at INFO. Every
                // other setup failure is reported at WARNING.
                if (ex.toString().contains("BIND_GET_INSTALL_REFERRER_SERVICE")) {
                    Logger.logError(ex, Severity.INFO);
                } else {
                    Logger.logError(ex, Severity.WARNING);
                }
            }
        }

        lastConfiguration = getResources().getConfiguration();
        helperFragment = new HelperFragment();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(helperFragment, true);

        if (appPreferences.isDbUpgradeNotNeeded() || appPreferences.isDbUpgradeNeeded()) {
            // The station-upgrade scan touches the database, so it runs off the main thread.
            // checkStationsUpgrade posts back to the main looper before starting an activity.
            ThreadUtils.createSingleExecutor("DB Upgrade Check").execute(() -> checkStationsUpgrade(appPreferences));
        }

        if (appPreferences.isAppUpdateEnabled()) {
            selfUpdateManager = new SelfUpdateManager(this, this::notifyFragmentsSelfUpdate);
        }

        // This callback is cleared again in onDestroy. Without that, an ad closing later would
        // call into a finished activity.
        getInterstitialAds().setOnAdClosed(adClosedCallback, "onCreate-instance=" + (savedInstanceState != null));
        if (!appPreferences.skipInterstitialPreload()) {
            getInterstitialAds().preload();
        }

        // Config sync runs at creation only for a fresh start with accepted terms, a non-premium
        // user and sync enabled. When terms are accepted later, onTermsAccepted runs the same
        // sync.
        if (appPreferences.isTermsAccepted()
                && savedInstanceState == null
                && (!isPremium() && appPreferences.isConfigSyncEnabled())) {
            ConfigSyncHelper.sync(this);
        }

        sessionTracker = new StartupTaskRunner(this);

        // The Bluetooth notice is shown once, on Android 12+, and only when the helper says a
        // permission is required. The 500 ms delay lets the first screen settle before the dialog
        // appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && savedInstanceState == null
                && !appPreferences.isBluetoothInfoShown()
                && getAppServices().getBluetoothHelper().isPermissionRequired()) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(this::showBluetoothConnectDialog, 500);
        }

        if (trace != null) trace.endAds();
        if (trace != null) trace.finish();
    }

    @Override
    public void onBillingReady() {
        super.onBillingReady();

        notifyFragmentsReady();

        if (adsManager != null) {
            adsManager.setBannerVisible(canShowAds(), "onBillingReady");
        }

        LinkUtils.checkPendingActions(getApplicationContext(), "DashBoardActivity.onBillingReady");

        ThemeHelper.applyTheme(this);

        if (bottomNavigation != null) {
            bottomNavigation.setActive(false);
        }
    }

    @Override
    public void onBillingRefresh() {
        super.onBillingRefresh();

        notifyFragmentsReady();

        Runnable action = this::refreshAdsOnBilling;
        if (adsManager != null) {
            ThreadUtils.executeInBackground(action);
        }

        LinkUtils.checkPendingActions(getApplicationContext(), "DashBoardActivity.onBillingRefresh");

        ThemeHelper.applyTheme(this);

        if (bottomNavigation != null) {
            bottomNavigation.setActive(false);
        }
    }

    private void refreshAdsOnBilling() {
        if (adsManager != null) {
            adsManager.setBannerVisible(canShowAds(), "onBillingRefresh");
        }
    }

    @Override
    @EventHandler
    @SuppressLint({"RestrictedApi", "SwitchIntDef"})
    public void onPlayerCallback(PlayerEvent call) {

        if (playerCallbacks != null) {
            playerCallbacks.onPlayerEvent(call);
        }

        int eventType = call.getType();
        int askType = 0;
        // events 1, 3, 4, 7 and 15 continue to the fragments refresh below
        refresh:
        {
            // Event routing: 1, 3, 4, 7 and 15 fall through to the play-state refresh below. 13,
            // 21, 43, 54 and 55 handle themselves and return early. Any other type returns without
            // refreshing anything.
            if (eventType != 1) {
                if (eventType == 7) {
                    break refresh;
                }
                if (eventType == 13) {
                    // The banner is re-evaluated only when the payload is a Station and adsManager
                    // exists. Event 13 returns either way and never reaches the refresh pass.
                    if (call.getData() instanceof Station) {
                        if (adsManager != null) {
                            adsManager.setBannerVisible(canShowAds(), "EVENT_PLAY_DATA");
                            return;
                        }
                    }
                    return;
                }
                if (eventType != 15) {
                    if (eventType == 21) {
                        ToastUtils.showToast(getApplicationContext(), 2131952533, false);
                        return;
                    }
                    if (eventType == 43) {
                        Long pid = (Long) call.getData();

                        if (pid != null) {
                            boolean appFisrtAction = getSupportFragmentManager().findFragmentByTag("bg_restricted_info") == null;
                            boolean appFirstStart = Prefs.get(getApplicationContext()).isTermsAccepted();

                            // The rating prompt needs accepted terms and no "bg_restricted_info"
                            // fragment on screen. A null pid skips it entirely.
                            if (appFisrtAction && appFirstStart) {
                                if (call.getExtra() != null && call.getExtra() instanceof Integer) {
                                    askType = (Integer) call.getExtra();
                                }
                                // askType 1 uses the in-app review flow, 2 the newer rate screen,
                                // and any other value (including the default 0) the older rate
                                // screen. The first argument is false only when the event came
                                // from "app_uri".
                                switch (askType) {
                                    case 1: {
                                        ReviewManager manager = ReviewManagerFactory.create(this);
                                        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(manager, task));
                                        break;
                                    }
                                    case 2:
                                        RateAppNewActivity.start(this, !StringUtils.equalsNullSafe(call.getOrigin(), "app_uri"), pid);
                                        break;
                                    default:
                                        RateAppActivity.start(this, !StringUtils.equalsNullSafe(call.getOrigin(), "app_uri"), pid);
                                        break;
                                }
                            }
                        }
                        return;
                    }
                    if (eventType != 3 && eventType != 4) {
                        if (eventType != 54) {
                            if (eventType != 55) {
                                return;
                            }
                            PopupConfig config = (PopupConfig) call.getData();
                            if (config != null && config.type != null) {
                                showPopupMessage(config);
                            }
                            return;
                        }
                        if (!isFinishing()) {
                            BuyMessageDialog.newInstance(null).show(getSupportFragmentManager(), "BuyMessageDialog");
                        }
                        return;
                    }
                } else {
                    // Event 15 refreshes the keep-screen-on flag. A Station payload then schedules
                    // its auto-load URL through the 500 ms debounce. The event still continues to
                    // the refresh pass.
                    updateKeepScreenOn();
                    if (call.getData() instanceof Station) {
                        Station station = (Station) call.getData();
                        scheduleStationUrlOpen(station.getAutoLoadUrl(), getCurrentTabContainerId(), station, false, null);
                    }
                }
            }
            if (call.getType() == 1) {
                // A play event that carries an extra keeps the idle timer running. Only a plain
                // play event (extra == null) cancels it.
                if (idleRunnable != null && call.getExtra() == null) {
                    mainHandler.removeCallbacks(idleRunnable);
                    idleRunnable = null;
                }
                Fragment fragment = getVisibleFragment();
                if (fragment instanceof StationActionFragment) {
                    ((StationActionFragment) fragment).onPlayStarted();
                }
            }
        }

        Fragment playerTabFragment = fragmentController.getTabFragment(3);
        Fragment homeTabFragment = fragmentController.getTabFragment(0);
        Fragment searchTabFragment = fragmentController.getTabFragment(2);

        if (playerTabFragment != null) {
            ((PlayerTabFragment) playerTabFragment).refreshPlayState();
        }

        if (homeTabFragment != null) {
            ((HomeTabFragment) homeTabFragment).refreshPlayState();
        }

        if (searchTabFragment != null) {
            ((SearchTabFragment) searchTabFragment).refreshPlayState();
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof RadioFeedFragment) {
                    ((RadioFeedFragment) fragment).refreshPlayState();
                } else if (fragment instanceof HistoryFragment) {
                    ((HistoryFragment) fragment).refreshPlayState();
                } else if (fragment instanceof StationsListFragment) {
                    ((StationsListFragment) fragment).refreshPlayState();
                } else if (fragment instanceof SearchRadioPopupFragment) {
                    ((SearchRadioPopupFragment) fragment).refreshPlayState();
                } else if (fragment instanceof DiscoverFragment) {
                    ((DiscoverFragment) fragment).refreshPlayState();
                }
            }
        }

        // Event 7 cancels the idle timer only after the refresh pass. Event 1 cancels it before
        // that pass.
        if (call.getType() == 7) {
            if (idleRunnable != null) {
                mainHandler.removeCallbacks(idleRunnable);
                idleRunnable = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SyncEventBus.getBus().register(this);
        AlarmsTable alarmsTable = new AlarmsTable();
        alarmsTable.setContext(getApplicationContext());
        // Missing alarms are queried on every start. The result is handled in onMissingAlarms.
        alarmsTable.selectMissingAlarms(list -> onMissingAlarms(alarmsTable, list));
        CommandSender.whenConnected(
                getApplicationContext(),
                PlayerService::refreshBackground
        );
        // The tracker runs runPendingTasks, which refreshes the player state. It is stopped in
        // onStop.
        sessionTracker.start(this::runPendingTasks);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable idleRunnable = null;
    private final int idleTimeoutMillis = 5000;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch pushes the idle callback another 5000 ms into the future. Nothing is
        // scheduled while idleRunnable is null.
        if (idleRunnable != null) {
            mainHandler.removeCallbacks(idleRunnable);
            mainHandler.postDelayed(idleRunnable, idleTimeoutMillis);
        }

        // Exceptions thrown while dispatching touches are swallowed, and the event is reported as
        // not consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected void onStop() {
        // Bus registration is paired with onStart, so player events reach this activity only while
        // it is started.
        SyncEventBus.getBus().unregister(this);
        sessionTracker.stop();
        super.onStop();
    }

    private void onMissingAlarms(AlarmsTable alarmsTable, ArrayList missing) {
        // Nothing happens unless fragments can be committed and at least one alarm is missing.
        // Cleanup and reporting happen even when the info dialog is turned off.
        if (canCommitFragments() && missing.size() > 0) {
            if (Prefs.get(getApplicationContext()).isShowMissingAlarmInfo() && !isFinishing()) {
                MissingAlarmDialog.newInstance().show(getSupportFragmentManager(), "missing_alarm");
            }
            alarmsTable.cleanUpMissingAlarms(missing);
            app.log.Logger.logMessage("Alarm Missing");
            Logger.logError(new RuntimeException("Missing Alarm"), Severity.INFO);
        }
    }

    private void runPendingTasks() {
        getPlayerController().refreshState();
    }

    @Override
    public void onTermsAccepted() {
        Prefs appPreferences = Prefs.get(this);
        // Consent values default to true when unset. The second argument is passed as true for
        // both.
        appPreferences.setAnalyticsConsent(appPreferences.isAnalyticsConsent(true), true);
        appPreferences.setCrashReportsConsent(appPreferences.isCrashReportsConsent(true), true);
        getAppServices().setPersonalizedAds(appPreferences.isPersonalizedAds());
        getAppServices().initAds();

        app.log.Logger.dispatchMessage(new ConsentEvent(this));
        app.log.Logger.logEvent("App Force Flush Settings", "ACCEPT_TERMS");

        if (!isPremium() && appPreferences.isConfigSyncEnabled()) {
            ConfigSyncHelper.sync(this);
        }

        // The banner is re-evaluated 500 ms later, after the ad services started above have had
        // time to initialise.
        new Handler().postDelayed(this::onTermsAcceptedDelayed, 500);

        // This undoes the portrait lock set in onResume while the terms dialog is up. Android 8.0
        // is excluded on both sides.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).onTermsAccepted();
            }
        }

        LinkUtils.checkPendingActions(getApplicationContext(), "DashBoardActivity.onTermsAccepted");
    }

    private void onTermsAcceptedDelayed() {
        if (adsManager != null) {
            adsManager.setBannerVisible(canShowAds(), "onTermsAccepted-delayed");
        }
    }

    private boolean canShowAds() {
        Prefs sp = Prefs.get(this);
        // Ads need accepted terms, ads enabled, no active no-ads period, and a non-premium user.
        // If any one fails, no ads are shown.
        return sp.isTermsAccepted() && sp.isAdsInitDone()
                && !sp.isNoAdsActive()
                && !isPremium();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
        String startSource = DeepLinkUtils.getStartSource(intent);
        // This line tolerates a null intent, but the lines after it dereference the intent without
        // a check.
        boolean isLaunchedFromHistory = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        String action = intent.getAction();

        Logger.log("onNewIntent: data=" + intent.getData() + ", action=" + action + ", isLaunchedFromHistory=" + isLaunchedFromHistory + ", startSource=" + startSource);

        if (Intent.ACTION_SEARCH.equals(action) || "com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
            intent.getStringExtra(SearchManager.QUERY);
        } else if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Source 5 is used when the voice query has text, and 1 when it is empty or null.
            CommandSender.play(getApplicationContext(), new PlaybackRequest.Builder()
                    .setSource(!TextUtils.isEmpty(query) ? 5 : 1)
                    .setQuery(query)
                    .setOrigin("search")
                    .build());

        } else if ("com.galsarel.push.PURCHASE".equals(action)) {
            showPurchase("push", System.currentTimeMillis(), null, null);
        } else {

            Uri intentData = intent.getData();
            if (intentData != null) {
                AuthorizationResponse resp = AuthorizationResponse.fromUri(intentData);
                onSpotifyAuthResponse(resp);
            }

            String autoLoadUri = null;
            boolean fromDeepLink = false;

            // A station id in the intent wins over a station URI. Either one marks the launch as a
            // deep link.
            Long startStationId = DeepLinkUtils.getStationId(intent);
            if (startStationId != null) {
                fromDeepLink = true;
                autoLoadUri = startStationId.toString();
            } else {
                String fbLinkUri = DeepLinkUtils.getStationUri(intent);
                if (fbLinkUri != null) {
                    fromDeepLink = true;
                    autoLoadUri = fbLinkUri;
                }
            }

            Prefs sp = Prefs.get(this);
            // Deep links always play. Otherwise autoplay needs the setting enabled, the first
            // creation of this activity, and a start source other than "alarm".
            boolean haveAutoLoadUri = fromDeepLink || (sp.isPlayerAutoPlayOnStart() && !activityCreatedOnce && !"alarm".equals(startSource));
            if (haveAutoLoadUri) {
                if (autoLoadUri == null) {
                    // Fallback order is the last played URI, then the initial station URI. The
                    // initial URI is also stored as last_play_uri, so later launches take the
                    // first branch.
                    autoLoadUri = sp.getString("last_play_uri");
                    if (autoLoadUri == null) {
                        autoLoadUri = sp.getString("init_station_uri");
                        sp.putString("last_play_uri", autoLoadUri);
                    }
                }

                if (autoLoadUri != null) {
                    CommandSender.play(
                            getApplicationContext(),
                            new PlaybackRequest.Builder().setUri(autoLoadUri).setOrigin(fromDeepLink ? "deeplink" : "autostart").build()
                    );
                }
            }

            String purchaseDeepLink = DeepLinkUtils.getPurchaseLink(intent);
            if (purchaseDeepLink != null) {
                ThreadUtils.createSingleExecutor("purchaseDeepLink").execute(() -> processDeeplink(purchaseDeepLink));
            }

            if (intentData != null && DeepLinkTracker.Companion.isSupported(intentData.toString())) {
                long processId = System.currentTimeMillis();
                new DeepLinkTracker.Builder()
                        .setUrl(intentData.toString())
                        .setContext(this)
                        .setSource("push")
                        .setPayloadProvider(DashBoardActivity::getEmptyPayload)
                        .build()
                        .track("push", processId);
            }
        }

        // The extra is removed so the same intent, if handled again, does not jump to favorites a
        // second time.
        if (intent.getBooleanExtra("selectFavAndScrollToEnd", false)) {
            intent.removeExtra("selectFavAndScrollToEnd");
            showFavoritesTab();
        }
    }

    private static String getEmptyPayload() {
        return null;
    }

    private void handleLaunchIntent(Intent intent) {
        AlarmModel globalAlarm = BaseModel.fromIntent(intent, AlarmModel.class);
        Schedule globalSchedule = BaseModel.fromIntent(intent, Schedule.class);

        // The list is pushed before the editor, so back from the editor lands on the list. The
        // model extra is removed so handling the same intent again does not reopen the editor.
        if (globalAlarm != null) {
            ensureTabFragment(0);
            setBottomNavSelection(R.id.menuItemBottomNavHome);
            fragmentController.resetBackStack(R.id.tabHome, true);
            addFragmentToTab(new AlarmListFragment().setAnimationType(3), R.id.tabHome);
            addFragmentToTab(AlarmEditFragment.forAlarm(globalAlarm).setBackEnabled(true), R.id.tabHome);
            intent.removeExtra(BaseModel.getRootKeyName(AlarmModel.class));
        } else if (globalSchedule != null) {
            ensureTabFragment(0);
            setBottomNavSelection(R.id.menuItemBottomNavHome);
            fragmentController.resetBackStack(R.id.tabHome, true);
            addFragmentToTab(new ScheduleListFragment().setAnimationType(3), R.id.tabHome);
            addFragmentToTab(ScheduleEditFragment.forSchedule(globalSchedule).setBackEnabled(true), R.id.tabHome);
            intent.removeExtra(BaseModel.getRootKeyName(Schedule.class));
        } else if ("com.hv.galsarel.SET_ALARM".equals(intent.getAction())) {
            fragmentController.resetBackStack(R.id.tabHome, true);
            ensureTabFragment(0);
            setBottomNavSelection(R.id.menuItemBottomNavHome);
            addFragmentToTab(new AlarmListFragment().setAnimationType(3), R.id.tabHome);
            // Hour and minutes are -1 when the caller did not supply them.
            addFragmentToTab(AlarmEditFragment.forNewAlarm(intent.getIntExtra("android.intent.extra.alarm.HOUR", -1), intent.getIntExtra("android.intent.extra.alarm.MINUTES", -1), intent.getStringExtra("android.intent.extra.alarm.MESSAGE")).setBackEnabled(true), R.id.tabHome);
        } else if ("com.hv.galsarel.SHOW_ALARMS".equals(intent.getAction())) {
            fragmentController.resetBackStack(R.id.tabHome, true);
            ensureTabFragment(0);
            setBottomNavSelection(R.id.menuItemBottomNavHome);
            addFragmentToTab(new AlarmListFragment().setBackEnabled(true), R.id.tabHome);
        }
    }

    private void processDeeplink(String purchaseDeepLink) {
        // This runs on a background executor. Only a PopupConfig payload leads to a popup; any
        // other payload is ignored.
        Object payload = new DeepLinkResolver(getApplicationContext()).resolve("deeplink", System.currentTimeMillis(), purchaseDeepLink).payload;
        if (payload instanceof PopupConfig) {
            onPopupMessage((PopupConfig) payload);
        }
    }

    private boolean onResetMenuItem(MenuItem item) {
        // Reset returns to home, clears preferences, then tells every tab fragment. The method
        // returns false, so the menu click is reported as not handled.
        selectTabDefault(0);
        Prefs.get(this).clearAllFlags();

        Fragment fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = 0, l = fragmentList.size(); i < l; i++) {
            fragment = fragmentList.get(i);
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).onAppReset();
            }
        }
        return false;
    }

    private boolean onTabItemSelected(MenuItem item) {
        // HomeFragment overlays are removed before switching, so they do not stay on top of the
        // newly selected tab.
        fragmentController.removeFragments(HomeFragment.class);
        int targetTab;
        switch (item.getItemId()) {
            case R.id.menuItemBottomNavFavorites:
                targetTab = 3;
                break;
            case R.id.menuItemBottomNavSearch:
                targetTab = 2;
                break;
            case R.id.menuItemBottomNavBrowse:
                targetTab = 1;
                break;
            case R.id.menuItemBottomNavMore:
                targetTab = 4;
                break;
            case R.id.menuItemBottomNavHome:
            default:
                targetTab = 0;
                break;
        }
        switch (targetTab) {
            case 1:
                selectTabIndex(1, false);
                break;
            case 2:
                selectTabIndex(2, false);
                break;
            case 3:
                selectTabIndex(3, false);
                break;
            case 4:
                selectTabIndex(4, false);
                break;
            case 0:
            default:
                selectTabIndex(0, false);
                break;
        }
        // إشعار كل الفراجمنت
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseTabFragment) {
                    ((BaseTabFragment) fragment).onTabSelected(targetTab);
                }
            }
        }
        bottomNavigation.setCheckedItem(item.getItemId());
        if (item.getItemId() == R.id.menuItemBottomNavFavorites) {
            logTabSelection("select_fav_tab");
        }
        // Returning true accepts the selection in the bottom navigation.
        return true;
    }

    private void onTabItemReselected(MenuItem item) {
        int targetTab;
        switch (item.getItemId()) {
            case R.id.menuItemBottomNavFavorites:
                targetTab = 3;
                break;
            case R.id.menuItemBottomNavSearch:
                targetTab = 2;
                break;
            case R.id.menuItemBottomNavBrowse:
                targetTab = 1;
                break;
            case R.id.menuItemBottomNavMore:
                targetTab = 4;
                break;
            case R.id.menuItemBottomNavHome:
            default:
                targetTab = 0;
                break;
        }
        notifyFragmentsPaused();
        // Reselecting search opens the search popup unless it is already on top. Other tabs first
        // pop back to their root; if there is nothing to pop, the tab gets a reset call.
        if (item.getItemId() == R.id.menuItemBottomNavSearch) {
            if (!(getVisibleFragment() instanceof SearchRadioPopupFragment)) {
                showSearchRadioPopup();
            }
        } else {
            int containerId = getSelectedTabContainerId();
            if (fragmentController.hasBackStack(containerId)) {
                // After popping to the root, the root screen is reported again as a screen view.
                fragmentController.resetBackStack(containerId, false);
                Fragment fragment = getSelectedFragment();
                if (fragment instanceof BaseTabFragment) {
                    app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseTabFragment) fragment).getScreenName(), this));
                }
            } else {
                switch (targetTab) {
                    case 1:
                        selectTabIndex(1, true);
                        break;
                    case 2:
                        selectTabIndex(2, true);
                        break;
                    case 3:
                        selectTabIndex(3, true);
                        break;
                    case 4:
                        selectTabIndex(4, true);
                        break;
                    case 0:
                    default:
                        selectTabIndex(0, true);
                        break;
                }
                if (item.getItemId() == R.id.menuItemBottomNavFavorites) {
                    logTabSelection("select_fav_tab");
                }
            }
        }
    }

    private void notifySelectedTabVisible() {
        if (getSelectedFragment() instanceof BaseTabFragment) {
            ((BaseTabFragment) getSelectedFragment()).onTabVisible();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PerformanceTracer.get().mark("performance", "dash.resume timestamp");
        // The resume trace runs only while the cold-start trace is still open and carries the
        // "startup warm" marker.
        boolean warmStart = startupTrace != null && startupTrace.has("performance", "startup warm");
        ResumeTrace resume = warmStart ? new ResumeTrace(PerformanceTracer.get(), "performance") : null;
        if (resume != null) resume.begin();

        try {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            // Both local receivers are created on each resume and unregistered in onPause. A
            // failure while registering is reported and does not stop the rest of onResume.
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    adsManager.onConfigRefresh(canShowAds());

                    // The top fragment of the current tab is preferred. The tab root is used only
                    // when the tab has no pushed fragment.
                    Fragment selectedFragm = fragmentController.getTopFragment(getCurrentTabContainerId());
                    if (selectedFragm == null) {
                        selectedFragm = getSelectedFragment();
                    }
                    if (selectedFragm instanceof ConfigFragment) {
                        ((ConfigFragment) selectedFragm).reload("config refresh");
                    }

                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof PlayerTabFragment) {
                            ((PlayerTabFragment) fragment).onConfigRefresh();
                        } else if (fragment instanceof ConfigFragment) {
                            ((ConfigFragment) fragment).onConfigRefresh();
                        } else if (fragment instanceof StationsListFragment) {
                            ((StationsListFragment) fragment).onConfigRefresh();
                        } else if (fragment instanceof BrowseTabFragment) {
                            ((BrowseTabFragment) fragment).onConfigRefresh();
                        }
                    }

                    if (!DashBoardActivity.this.isPremium() && Prefs.get(context).isConfigSyncEnabled()) {
                        ConfigSyncHelper.sync(DashBoardActivity.this);
                        ConfigSyncHelper.requestRefresh(getApplicationContext(), "config-refresh");
                    }

                    if (bottomNavigation != null) {
                        bottomNavigation.refreshItems();
                    }
                }
            };
            broadcastManager.registerReceiver(
                    configReceiver,
                    new IntentFilter("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS")
            );
            noAdsIconReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppComponents.get(DashBoardActivity.this.getApplicationContext()).clearNoAdsMemoryCache();

                    List<Fragment> frameList = getSupportFragmentManager().getFragments();
                    if (frameList.size() > 0) {
                        for (Fragment fragment : frameList) {
                            if (fragment instanceof BaseTabFragment) {
                                ((BaseTabFragment) fragment).onNoAdsIconRefresh();
                            }
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(
                    noAdsIconReceiver,
                    new IntentFilter("com.hv.galsarel.BROADCAST_CONFIG_NO_ADS_ICON_REFRESH")
            );
        } catch (Exception ex) {
            Logger.logError(ex, Severity.ERROR);
        }
        if (resume != null) resume.markReceivers();

        SessionManager.register(this, connectivityReceiver);

        Fragment playerTabFragment = fragmentController.getTabFragment(3);
        if (playerTabFragment != null) {
            ((PlayerTabFragment) playerTabFragment).refreshPlayState();
        }
        if (resume != null) resume.markFavorites();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof RadioFeedFragment) {
                    ((RadioFeedFragment) fragment).refreshPlayState();
                } else if (fragment instanceof SearchResultsFragment) {
                    ((SearchResultsFragment) fragment).refreshPlayState();
                } else if (fragment instanceof HomeTabFragment) {
                    ((HomeTabFragment) fragment).refreshPlayState();
                } else if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).refreshPlayState();
                } else if (fragment instanceof HistoryFragment) {
                    ((HistoryFragment) fragment).refreshPlayState();
                } else if (fragment instanceof SearchRadioPopupFragment) {
                    ((SearchRadioPopupFragment) fragment).refreshPlayState();
                } else if (fragment instanceof DiscoverFragment) {
                    ((DiscoverFragment) fragment).refreshPlayState();
                } else if (fragment instanceof SearchTabFragment) {
                    ((SearchTabFragment) fragment).refreshPlayState();
                }
            }
        }
        if (resume != null) resume.markFragments();
        // themeState is snapshotted in onPause, so a theme changed elsewhere, such as in settings,
        // is detected here and applied to the views and fragments.
        if (themeState != ThemeHelper.getThemeId(this)) {
            if (resume != null) resume.startTheme();
            ThemeHelper.reloadTheme(this);
            ThemeHelper.applyToView(this, getWindow().getDecorView());
            fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList.size() > 0) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof BaseTabFragment) {
                        ((BaseTabFragment) fragment).onThemeChanged();
                    }
                }
            }
            if (resume != null) resume.endTheme();
        }

        if (adsManager != null) {
            adsManager.onResume(canShowAds());
        }

        Prefs appPreferences = Prefs.get(this);
        // The terms dialog is shown only while terms are unaccepted and no "accept_terms" fragment
        // exists yet. That check keeps repeated resumes from stacking dialogs.
        if (!appPreferences.isTermsAccepted()
                && !Prefs.get(getApplicationContext()).isTermsAccepted()
                && getSupportFragmentManager().findFragmentByTag("accept_terms") == null) {

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (!isFinishing()) {
                AppAcceptTermsDialog.newInstance().show(getSupportFragmentManager(), "accept_terms");
            }
        }

        if (playerCallbacks != null) {
            playerCallbacks.onResume();
        }

        updateKeepScreenOn();

        if (appPreferences.isSyncEnabled()) {
            SyncManager.get().executeIfNotInProgress(getApplicationContext(), getAppServices().getUserId());
        }

        if (bottomNavigation != null) {
            bottomNavigation.setActive(true);
        }

        if (resume != null) resume.finish();
    }

    private void updateKeepScreenOn() {
        try {
            if (Prefs.get(getApplicationContext()).isPlayerKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            Logger.logError(ex, Severity.INFO);
        }
    }

    @Override
    protected void onPause() {
        // configReceiver is non-null only after a successful registration in onResume. Nulling
        // both fields keeps a second pause from unregistering twice.
        if (configReceiver != null) {
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(configReceiver);
            lbm.unregisterReceiver(noAdsIconReceiver);
            configReceiver = null;
            noAdsIconReceiver = null;
        }

        SessionManager.unregister(this, connectivityReceiver);

        if (idleRunnable != null) {
            mainHandler.removeCallbacks(idleRunnable);
            idleRunnable = null;
        }

        // Snapshot used by onResume to detect a theme change while the activity was paused.
        themeState = ThemeHelper.getThemeId(this);

        if (adsManager != null) {
            adsManager.onPause();
        }

        if (playerCallbacks != null) {
            playerCallbacks.onPause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (adsManager != null) {
            adsManager.onDestroy();
        }

        getInterstitialAds().setOnAdClosed(null, "onDestroy");

        app.log.Logger.flushListeners();

        // Picasso holds targets that may still point at this activity. Each pending request is
        // cancelled under the same lock that guards the list.
        synchronized (cleanupLock) {
            if (pendingImageTargets.size() > 0) {
                Picasso picasso = AppComponents.get(this).picasso();
                for (Target pit : pendingImageTargets) {
                    picasso.cancelRequest(pit);
                }
                pendingImageTargets.clear();
            }
        }

        if (helperFragment != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(helperFragment);
            helperFragment = null;
        }

        if (playerCallbacks != null) {
            playerCallbacks.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        int containerId = getSelectedTabContainerId();
        Fragment fragment = fragmentController.getTopFragment(containerId);
        // Back order: the top fragment's own handler, then pop the tab's back stack, then the tab
        // root's handler, then return to home, and only then leave.
        if (fragment instanceof BaseTabFragment && ((BaseTabFragment) fragment).handleBackPressed()) {
            return;
        }

        if (containerId >= 0 && fragmentController.hasBackStack(containerId)) {
            fragmentController.popBackStack(containerId, false);
            fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
            if (fragment != null) {
                app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseTabFragment) fragment).getScreenName(), this));
            }
        } else {
            fragment = getSelectedFragment();
            if (fragment instanceof BaseTabFragment && ((BaseTabFragment) fragment).handleBackPressed()) {
                return;
            }
            // From any tab other than home, back switches to home before it can leave the app.
            if (currentFragmentId != 0) {
                setBottomNavSelection(R.id.menuItemBottomNavHome);
                selectTabIndex(0, false);
                return;
            }
            // While playing, the task is only moved to the back. When stopped, premium users also
            // keep the task, but the player service is stopped in both stopped cases.
            if (getPlayerController().isPlaying()) {
                moveTaskToBack(true);
            } else {
                if (isPremium()) {
                    moveTaskToBack(true);
                } else {
                    finish();
                }
                stopPlayerService();
            }
        }
    }

    @Override
    public void onNavigationIconClick(View view) {
        int containerId = getSelectedTabContainerId();
        // Unlike onBackPressed, the toolbar icon only pops the back stack. It never switches tabs
        // or leaves the app.
        if (containerId >= 0 && fragmentController.hasBackStack(containerId)) {
            fragmentController.popBackStack(containerId, false);
            Fragment fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
            if (fragment != null) {
                app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseTabFragment) fragment).getScreenName(), this));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectTabDefault(int defaultPos) {
        selectTab(defaultPos, true);
    }

    /**
     * Both helpers end in openHomeTab with replace true and differ only in animation.
     */
    public void selectTab(int defaultPos, final boolean animate) {
        openHomeTab(defaultPos, animate, true);
    }

    public void openHomeTab(int defaultPos, final boolean animate, boolean replace) {
        fragmentController.removeFragments(HomeFragment.class);

        BaseTabFragment fragment = new HomeFragment();
        if (!animate) {
            fragment.getTransitions().disableAnimation();
        }

        showFragment(null, fragment, replace);
    }

    public void openTabById(int id) {
        switch (id) {
            case 1:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof AlarmListFragment)) {
                    // Each screen opens only if it is not already on top. Older copies are removed
                    // first so the tab holds one instance.
                    fragmentController.removeFragments(AlarmListFragment.class);
                    addFragment(null, new AlarmListFragment());
                }
                break;
            case 2:
                showSleepTimer();
                break;
            case 3:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            case 4:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof ScheduleListFragment)) {
                    fragmentController.removeFragments(ScheduleListFragment.class);
                    addFragment(null, new ScheduleListFragment());
                }
                break;
            case 5:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof HelpFragment)) {
                    fragmentController.removeFragments(HelpFragment.class);
                    addFragment(null, new HelpFragment());
                }
                break;
            case 7:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof HistoryFragment)) {
                    fragmentController.removeFragments(HistoryFragment.class);
                    addFragment(null, new HistoryFragment());
                }
                break;
            case 8:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof AboutFragment)) {
                    fragmentController.removeFragments(AboutFragment.class);
                    addFragment(null, new AboutFragment());
                }
                break;
            case 9:
                startActivity(new Intent(this, SettingsSupportActivity.class));
                break;
            case 10:
                selectTabDefault(0);
                break;
            case 11:
                showPurchase("more_action", System.currentTimeMillis(), i1 -> ignoreIndex(i1), null);
                break;
            default:
                break;
        }
    }

    public void showFavoritesTab() {
        setBottomNavSelection(R.id.menuItemBottomNavFavorites);
        ensureTabFragment(3);
        Fragment selectedFragment = getSelectedFragment();
        if (selectedFragment instanceof PlayerTabFragment) {
            ((PlayerTabFragment) selectedFragment).scrollToEnd();
        }
    }

    public void showPlayerSettings() {
        removeFragmentsByClass(StartupFragment.class);
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).refresh();
            }
        }
    }

    public void showStartTab() {
        fragmentController.resetBackStack(R.id.tabHome, true);
        setBottomNavSelection(R.id.menuItemBottomNavHome);
        ensureTabFragment(0);
    }

    public void showLibraryTab() {
        fragmentController.popBackStack(R.id.tabPlayer, true);
        setBottomNavSelection(R.id.menuItemBottomNavFavorites);
        ensureTabFragment(3);
    }

    /**
     * reset true only calls onTabReselected. reset false retries error screens, calls onShownAgain
     * when the fragment already existed, reports a screen view and posts onTabVisible.
     */
    public void selectTabIndex(int index, boolean reset) {
        showTabContainer(index);
        int containerId = fragmentController.getTabContainerId(index);
        Fragment fragment = fragmentController.getTopFragment(containerId);

        if (fragment == null) {
            fragment = fragmentController.getTabFragment(index);
        }

        Fragment newFragment = null;

        if (fragment == null) {
            // ensureTabFragment returns non-null only when it created the fragment just now. A
            // newly built fragment is therefore not told it is shown again.
            newFragment = ensureTabFragment(index);
            fragment = fragmentController.getTabFragment(index);
        }

        if (fragment instanceof BaseTabFragment) {

            if (reset) {
                ((BaseTabFragment) fragment).onTabReselected();
            } else {

                Fragment targetFragment = null;
                int selectedContainer = tabIndexToContainerId(normalizeTabIndex(index));

                if (selectedContainer >= 0 && fragmentController.hasBackStack(selectedContainer)) {
                    targetFragment = fragmentController.getTopFragment(selectedContainer);
                    if (targetFragment == null) {
                        targetFragment = getSelectedFragment();
                    }
                } else {
                    targetFragment = getSelectedFragment();
                }

                if (targetFragment instanceof HomeTabFragment) {
                    ((HomeTabFragment) targetFragment).reload("bottom_tab_error");
                } else if (targetFragment instanceof SearchResultsFragment) {
                    ((SearchResultsFragment) targetFragment).retry();
                } else if (targetFragment instanceof ExploreFragment) {
                    ((ExploreFragment) targetFragment).reload("bottom_tab_error");
                }

                // إخطار الفراجمنت كمعاد ظهوره إذا لم تكن إعادة إنشاء
                if (newFragment == null && targetFragment instanceof BaseTabFragment) {
                    BaseTabFragment targetTabFragment = (BaseTabFragment) targetFragment;
                    if (targetTabFragment.shouldRefreshOnShow(targetFragment.getClass().getName())) {
                        targetTabFragment.onShownAgain();
                    }
                }

                if (targetFragment instanceof BaseTabFragment) {
                    BaseTabFragment targetTabFragment = (BaseTabFragment) targetFragment;
                    app.log.Logger.dispatchMessage(new ScreenViewEvent(targetTabFragment.getScreenName(), this));
                    // Posted through the bottom navigation so onTabVisible runs after the pending
                    // layout and transaction work.
                    bottomNavigation.post(targetTabFragment::onTabVisible);
                }
            }
        }
    }

    /**
     * إضافة fragment إلى حاوية التبويب الحالي
     *
     * @see #showFragment(BaseTabFragment, Fragment, boolean)
     */
    public void addFragment(BaseTabFragment currentFragment, Fragment nextFragment) {
        showFragment(currentFragment, nextFragment, true);
    }

    /**
     * @param currentFragment الشاشة الحالية في الحاوية الحالية
     * @param nextFragment الشاشة المراد إضافتها إلى حاوية التبويب الحالي
     *
     * @see #showFragmentInTab(Fragment, int, boolean)
     */
    public void showFragment(BaseTabFragment currentFragment, Fragment nextFragment, boolean replace) {
        if (currentFragment != null) {
            currentFragment.getTransitions();
        } else {
            Fragment fragment = fragmentController.getTopFragment(getCurrentTabContainerId());
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).getTransitions();
            }
        }

        showFragmentInTab(nextFragment, getCurrentTabContainerId(), replace);
    }

    public void replaceFragments(int runnerPos, Fragment... list) {
        // The list must not be empty: indexing list[length - 1] on an empty array throws. Only the
        // last fragment is reported as a screen view.
        Fragment fragment = list[(list.length - 1)];
        String fragmentName = null;
        if (fragment instanceof BaseTabFragment) {
            fragmentName = ((BaseTabFragment) fragment).getScreenName();
        }
        fragmentController.push(runnerPos, list);
        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    @Override
    public boolean isNavigationLocked() {
        return false;
    }

    /**
     * @see #showFragmentInTab(Fragment, int, boolean)
     */
    public void addFragmentToTab(Fragment fragment, int containerId) {
        showFragmentInTab(fragment, containerId, true);
    }

    public void showFragmentInTab(Fragment fragment, int containerId, boolean replace) {
        String fragmentName = null;
        if (fragment instanceof BaseTabFragment) {
            fragmentName = ((BaseTabFragment) fragment).getScreenName();
        }
        // A screen view is sent only when replace is true and the fragment is a BaseTabFragment.
        fragmentController.push(containerId, fragment);
        if (replace && fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    public MenuItem addToolbarMenuItem(final Toolbar toolbar, boolean round) {
        // Menu id 1024 is shared with updateToolbarBadge. The item is added only once per toolbar.
        if (toolbar.getMenu().findItem(1024) == null) {
            toolbar
                    .getMenu()
                    .add(0, 1024, 3, 2131952317)
                    .setOnMenuItemClickListener(this::onResetMenuItem)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        updateToolbarBadge(toolbar, round);
        return null;
    }

    private static void applyBadgeToItem(BadgeDrawable badge, Toolbar toolbar, MenuItem menuItem) {
        BadgeUtils.attachBadgeDrawable(badge, toolbar, menuItem.getItemId());
    }

    public MenuItem updateToolbarBadge(final Toolbar toolbar, boolean round) {
        MenuItem menuItem = toolbar.getMenu().findItem(1024);
        if (menuItem != null) {
            menuItem.setIcon(ThemeHelper.getIcon(this, 2131231498));

            if (Prefs.get(this).isResetBadgeVisible()) {
                // The badge is pulled 3 dp up and left. Example: density 2.75 gives (int) 8.25 = 8
                // px.
                int offset = (int) (getResources().getDisplayMetrics().density * 3.0F);

                // The badge is cached in the toolbar tag so repeated updates reuse one drawable.
                BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.menu_apply_badge_tag_ID);
                if (badge == null) {
                    badge = BadgeDrawable.create(this);
                }

                badge.setBackgroundColor(Color.RED);
                badge.setVisible(true);
                badge.setVerticalOffset(-offset);
                badge.setHorizontalOffset(-offset);
                badge.setBadgeTextColor(Color.WHITE);

                toolbar.setTag(R.id.menu_apply_badge_tag_ID, badge);
                final BadgeDrawable shownBadge = badge;
                // Attaching is posted so it happens after the newly added item is in the toolbar.
                toolbar.post(() -> applyBadgeToItem(shownBadge, toolbar, menuItem));
            } else {
                BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.menu_apply_badge_tag_ID);
                if (badge != null) {
                    BadgeUtils.detachBadgeDrawable(badge, toolbar, 1024);
                }
            }
        }
        return menuItem;
    }

    public void openStartScreenAnim(boolean withStation, boolean animate) {
        openStationListScreen(withStation, animate, true);
    }

    public void openStartScreen(boolean withStation) {
        openStartScreenAnim(withStation, true);
    }

    public void showDiscoverScreen(boolean replace) {
        showDiscoverScreenAnim(true, replace);
    }

    public void showDiscoverScreenAnim(boolean animate, boolean replace) {
        if (!(getVisibleFragment() instanceof DiscoverFragment)) {
            fragmentController.removeFragmentsOf(DiscoverFragment.class, false);
            BaseTabFragment fragment = new DiscoverFragment();
            if (!animate) {
                fragment.getTransitions().disableAnimation();
            }
            showFragment(null, fragment, replace);
        }
    }

    public void openStationWebsiteTab(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final LaunchSource launchSource, boolean animate, boolean trackScreen) {
        if (url == null) {
            return;
        }

        Prefs sp = Prefs.get(getApplicationContext());
        if (!sp.isStationWebsiteEnabled()) {
            ToastUtils.showToast(getApplicationContext(), 2131951842, false);
            return;
        }

        final AnalyticsEvent event = new AnalyticsEvent("Station Website Open");
        event.put("Station Name", station.name);
        if (station.getCleanUri() != null) {
            event.put("Station URI", station.getCleanUri());
        }

        // التحقق من وجود صفحة موقع مفتوحة
        Fragment fragment = fragmentController.getTopFragment(getCurrentTabContainerId());
        boolean cameFromQueue = false;
        if (fragment instanceof StationWebsiteFragment) {
            StationWebsiteFragment siteFragment = (StationWebsiteFragment) fragment;
            // reuse the open page and only load the new address
            if (!siteFragment.isStandalone()
                    && (siteFragment.isStandalone() || launchSource == null)) {
                if (!siteFragment.getUrl().equals(url)) {
                    siteFragment.loadUrl(url);
                    if (trackEvent) {
                        app.log.Logger.dispatchMessage(event);
                    }
                }
                return;
            }

            cameFromQueue = true;
        }

        // When fragments cannot be committed, the request is dropped rather than queued.
        boolean startNow = canCommitFragments();

        if (startNow) {
            fragmentController.removeFragmentsOf(StationWebsiteFragment.class, true);
            Runnable openBrowserTask = () -> openStationWebsite(sp, url, launchSource, station, animate, loadAnchor, trackScreen, trackEvent, event);
            if (cameFromQueue) {
                // The old website page was just removed, so the new one opens 500 ms later instead
                // of in the same pass.
                new Handler().postDelayed(openBrowserTask, 500);
            } else {
                openBrowserTask.run();
            }
        } else {
            DebugLog.log("no allowed to commit or finishing");
        }

    }

    private void openStationWebsite(Prefs sp, String url, LaunchSource launchSource, Station station, boolean animate, int loadAnchor, boolean trackScreen, boolean trackEvent, AnalyticsEvent event) {
        // Browser types: 2 is the in-app fragment, 3 a Chrome custom tab with a plain browser
        // fallback, 4 the external browser, and anything else WebViewActivity.
        switch (sp.getWebsiteBrowserType()) {
            case 2:
                fragmentController.clearContainer(getCurrentTabContainerId());
                BaseTabFragment fragment = StationWebsiteFragment.newInstance(url, false, launchSource, station.browser_user_agent);
                if (!animate) {
                    fragment.getTransitions().disableAnimation();
                }
                // A loadAnchor of 0 means the current tab's container.
                showFragmentInTab(fragment, loadAnchor == 0 ? getCurrentTabContainerId() : loadAnchor, trackScreen);
                break;
            case 3:
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    // Pinning the Chrome package makes launchUrl throw where Chrome is missing.
                    // The catch below then falls back to the default browser.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    customTabsIntent.launchUrl(this, Uri.parse(url));
                } catch (Exception ex) {
                    Logger.logError(ex, Severity.WARNING);
                    Exception exception = LinkUtils.openInBrowser(this, url);
                    if (exception != null) {
                        Logger.logError(exception, Severity.WARNING);
                    }
                }
                break;
            case 4: {
                Exception exception = LinkUtils.openInBrowser(this, url);
                if (exception != null) {
                    Logger.logError(exception, Severity.WARNING);
                }
                break;
            }
            default:
                WebViewActivity.open(this, url);
                break;
        }
        if (trackEvent) {
            app.log.Logger.dispatchMessage(event);
        }
    }

    @Override
    public int getScreenType() {
        return 2;
    }

    public int getCurrentTabContainerId() {
        return tabIndexToContainerId(currentFragmentId);
    }

    /**
     * This follows the bottom navigation selection, while getCurrentTabContainerId follows
     * currentFragmentId. The two can differ while a selection is in progress.
     */
    private int getSelectedTabContainerId() {
        int tabIndex;
        switch (bottomNavigation.getSelectedItemId()) {
            case R.id.menuItemBottomNavFavorites:
                tabIndex = 3;
                break;
            case R.id.menuItemBottomNavSearch:
                tabIndex = 2;
                break;
            case R.id.menuItemBottomNavBrowse:
                tabIndex = 1;
                break;
            case R.id.menuItemBottomNavMore:
                tabIndex = 4;
                break;
            default:
                tabIndex = 0;
                break;
        }
        return tabIndexToContainerId(tabIndex);
    }

    /**
     * Unknown indexes fall back to the home container.
     */
    private int tabIndexToContainerId(int tabIndex) {
        switch (tabIndex) {
            case 1:
                return R.id.tabBrowse;
            case 2:
                return R.id.tabSearch;
            case 3:
                return R.id.tabPlayer;
            case 4:
                return R.id.tabMore;
            default:
                return R.id.tabHome;
        }
    }

    public static int tabIndexToMenuId(int tabIndex) {
        switch (tabIndex) {
            case 1:
                return R.id.menuItemBottomNavBrowse;
            case 2:
                return R.id.menuItemBottomNavSearch;
            case 3:
                return R.id.menuItemBottomNavFavorites;
            case 4:
                return R.id.menuItemBottomNavMore;
            default:
                return R.id.menuItemBottomNavHome;
        }
    }

    public static int tabIndexFromStored(int storedTabIndex) {
        switch (storedTabIndex) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * Any value outside 1 to 4 becomes 0 (home), unlike tabIndexFromStored, which falls back to 3.
     */
    public static int normalizeTabIndex(int tabIndex) {
        switch (tabIndex) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    private static void ignoreIndex(int ignored) {

    }

    @Override
    public void onStationChanged(final Station station, final String uuid) {
        // A StationActionFragment on top of the selected tab shows the station instead of starting
        // playback.
        if (fragmentController.hasBackStack(getSelectedTabContainerId())) {
            Fragment visibleFragment = fragmentController.getTopFragment(getSelectedTabContainerId());
            if (visibleFragment instanceof StationActionFragment) {
                trackCurrentScreen();
                ((StationActionFragment) visibleFragment).showStation(station);
            } else {
                playStation(station, uuid);
            }
        } else {
            playStation(station, uuid);
        }
    }

    public void removeFragmentsByClass(final Class<?> aClass) {
        fragmentController.removeFragments(aClass);
    }

    public FragmentController getFragmentController() {
        return fragmentController;
    }

    public void replaceCurrentFragment(Fragment nextFragment) {
        fragmentController.replaceTop(getSelectedTabContainerId(), nextFragment);
    }

    @Deprecated
    public void runNow(Runnable runnable) {
        runnable.run();
    }

    public Fragment getCachedFragment() {
        return fragmentController == null ? null : fragmentController.getCachedFragment(Integer.valueOf(getCurrentTabContainerId()));
    }

    public Fragment getVisibleFragment() {
        if (fragmentController == null) {
            return null;
        }

        return fragmentController.getTopFragment(getCurrentTabContainerId());
    }

    public void openStationListScreen(boolean withStation, boolean animate, boolean replace) {
        removeFragmentsByClass(AlarmEditFragment.class);
        removeFragmentsByClass(AlarmListFragment.class);
        addFragment(null, new AlarmListFragment().setAnimationType(3));
        BaseTabFragment fragment = AlarmEditFragment.forStation(withStation ? getPlayerController().getCurrentStation() : null);
        if (!animate) {
            fragment.getTransitions().disableAnimation();
        }
        showFragment(null, fragment, replace);
    }

    public Fragment getSelectedFragment() {
        return fragmentController == null ? null : fragmentController.getTabFragment(currentFragmentId);
    }

    public void openStationUrl(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final LaunchSource launchSource) {
        openStationUrlDelayed(url, loadAnchor, station, trackEvent, launchSource, true);
    }

    public void openStationUrlDelayed(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final LaunchSource launchSource, boolean animate) {
        openStationWebsiteTab(url, loadAnchor, station, trackEvent, launchSource, animate, true);
    }

    private Runnable pendingNavigation;
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    public void scheduleStationUrlOpen(String url, int loadAnchor, Station station, boolean trackEvent, LaunchSource source) {
        // Debounce: a newer request within 500 ms cancels the older one, so only the last URL
        // opens.
        if (pendingNavigation != null) {
            delayHandler.removeCallbacks(pendingNavigation);
        }
        pendingNavigation = () -> openStationUrlNow(url, loadAnchor, station, trackEvent, source);
        delayHandler.postDelayed(pendingNavigation, 500);
    }

    private void openStationUrlNow(String url, int loadAnchor, Station station, boolean trackEvent, LaunchSource launchSource) {
        openStationUrl(url, loadAnchor, station, trackEvent, launchSource);
    }

    @SuppressLint({"SwitchIntDef", "CommitTransaction"})
    public Fragment ensureTabFragment(int tabId) {
        // Before onCreate has built the controller there is nothing to show, so null is returned.
        if (fragmentController == null) {
            return null;
        }

        showTabContainer(tabId);
        Fragment fragment = fragmentController.getTabFragment(tabId);
        BaseTabFragment newFragment = null;

        if (fragment == null) {
            // Only tab ids 0 to 4 get a fragment. showTabContainer above already needs that range,
            // since it indexes the five-entry array.
            switch (tabId) {
                case 0:
                    newFragment = new HomeTabFragment();
                    break;
                case 1:
                    newFragment = new BrowseTabFragment();
                    break;
                case 2:
                    newFragment = new SearchTabFragment();
                    break;
                case 3:
                    newFragment = new PlayerTabFragment();
                    break;
                case 4:
                    newFragment = new MoreTabFragment();
                    break;
            }

            if (newFragment != null) {
                fragmentController.setTabFragment(tabId, newFragment);
            }
        }

        // Only the player tab is told whether it is active. It is active exactly when tab 3 is
        // shown.
        Fragment playerTabFragment = fragmentController.getTabFragment(3);
        if (playerTabFragment != null) {
            ((PlayerTabFragment) playerTabFragment).setTabActive(tabId == 3);
        }

        return newFragment;
    }

    private void showTabContainer(int tabId) {
        // currentFragmentId is set here, so every caller that shows a tab also changes what
        // getCurrentTabContainerId returns.
        currentFragmentId = tabId;
        for (FrameLayout el : tabContainers) {
            if (tabContainers[currentFragmentId] == el) {
                tabContainers[currentFragmentId].setVisibility(View.VISIBLE);
            } else {
                el.setVisibility(View.GONE);
            }
        }
    }

    public void setBottomNavSelection(int menuItemId) {
        // Listeners are detached so a selection made in code does not run onTabItemSelected or
        // onTabItemReselected.
        bottomNavigation.setOnItemReselectedListener(null);
        bottomNavigation.setOnItemSelectedListener(null);
        bottomNavigation.setSelectedItemId(menuItemId);
        bottomNavigation.setOnItemReselectedListener(itemReselectedListener);
        bottomNavigation.setOnItemSelectedListener(itemSelectedListener);
    }

    public void hideCurrentTab() {
        int containerId = getSelectedTabContainerId();
        if (containerId >= 0 && fragmentController.hasBackStack(containerId)) {
            fragmentController.popBackStack(containerId, false);
        }
    }

    public boolean isSelfUpdateAvailable() {
        SelfUpdateManager manager = selfUpdateManager;
        return manager != null && manager.isUpdateAvailable();
    }

    public void trackCurrentScreen() {
        int containerId = getSelectedTabContainerId();
        boolean hasBackStack = fragmentController.hasBackStack(containerId);
        String fragmentName = null;
        if (hasBackStack) {
            Fragment fragment = fragmentController.getTopFragment(containerId);
            if (fragment instanceof BaseTabFragment) {
                fragmentName = ((BaseTabFragment) fragment).getScreenName();
            }
        } else {
            Fragment fragment = getSelectedFragment();
            if (fragment instanceof BaseTabFragment) {
                fragmentName = ((BaseTabFragment) fragment).getScreenName();
            }
        }
        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        int containerId = getSelectedTabContainerId();
        Fragment fragment = null;
        if (containerId >= 0 && fragmentController.hasBackStack(containerId)) {
            fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
        } else {
            fragment = getSelectedFragment();
        }

        String fragmentName = null;
        if (fragment instanceof BaseTabFragment) {
            fragmentName = ((BaseTabFragment) fragment).getScreenName();
        }

        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate. currentFragmentId is read back through
        // tabIndexFromStored.
        outState.putInt("currentFragmentId", currentFragmentId);
        outState.putBoolean("isActivityCreatedOnce", activityCreatedOnce);
        fragmentController.saveState(outState);
        if (bannerAdsVisible != null) {
            outState.putBoolean("bannerAdsVisible", bannerAdsVisible);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                Logger.log("onInstallReferrerSetupFinished: responseCode=OK");
                final Context context = getApplicationContext();
                try {
                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                    String installReferrer = response.getInstallReferrer();

                    // Storing the flag here ends the per-launch referrer queries started in
                    // onCreate. The connection is closed only on this path.
                    Prefs.get(context).putString("install_referrer", installReferrer).putBoolean("install_referrer_saved", true);

                    app.log.Logger.logEvent("Referrer", installReferrer);
                    app.log.Logger.logEvent("App Force Flush Settings", "INSTALL_REFERRER");

                    installReferrerClient.endConnection();
                } catch (Exception ex) {
                    Logger.logError(ex, Severity.WARNING);
                }
                break;
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Logger.log("onInstallReferrerSetupFinished: responseCode=FEATURE_NOT_SUPPORTED");
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Logger.log("onInstallReferrerSetupFinished: responseCode=SERVICE_UNAVAILABLE");
                break;
            case InstallReferrerResponse.DEVELOPER_ERROR:
                Logger.log("onInstallReferrerSetupFinished: responseCode=DEVELOPER_ERROR");
                break;
            case InstallReferrerResponse.PERMISSION_ERROR:
                Logger.log("onInstallReferrerSetupFinished: responseCode=PERMISSION_ERROR");
                break;
            case -1:
                Logger.log("onInstallReferrerSetupFinished: responseCode=SERVICE_DISCONNECTED");
                break;
            default:
                Logger.log("onInstallReferrerSetupFinished: responseCode=" + responseCode + ", response not found");
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastConfiguration != null) {
            newConfig.diff(lastConfiguration);
        }
        lastConfiguration = newConfig;
    }

    @Override
    public void onDialogDismissed() {

    }

    public void showRewardedInfo() {
        new RewardedInfoDialog().show(getSupportFragmentManager(), "rewarded_info");
    }

    public void showSearchRadioPopup() {
        addFragment(null, SearchRadioPopupFragment.Companion.newInstance(null));
    }

    private void stopPlayerService() {
        CommandSender.sendCommand(getApplicationContext(), "cleanupServiceAndProcess");

        try {
            // Stopping the service may throw, for example when it is not running. The failure is
            // ignored because the cleanup command was already sent.
            stopService(new Intent(getApplicationContext(), PlayerService.class));
        } catch (Exception ignored) {
        }
    }

    public void startSelfUpdate() {
        if (selfUpdateManager != null) {
            selfUpdateManager.startUpdate();
        }
    }

    private void notifyFragmentsSelfUpdate() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).onSelfUpdateReady();
            }
        }
    }

    public void notifyFragmentsPaused() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).dismissPopups();
            }
        }
    }

    private void notifyFragmentsReady() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseTabFragment) {
                    ((BaseTabFragment) fragment).onBillingReady();
                }
            }
        }
    }

    private void startDbUpgrade() {
        overridePendingTransition(0, 0);
        startActivityForResult(new Intent(this, DbUpgradeProgress.class), 1432);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the station upgrade screen closes the dashboard,
        // including a cancel.
        if (requestCode == 1432 && RESULT_OK != resultCode) {
            finish();
        }
    }

    private void checkStationsUpgrade(Prefs sp) {
        StationDao stationDao = new StationDao();
        stationDao.setContext(getApplicationContext());
        ArrayList<String> idsToUpgrade = stationDao.getStationsIdToUpgrade();

        // The checked mark is written only when nothing needs upgrading. While stations remain,
        // each launch runs the check and the upgrade screen again.
        if (idsToUpgrade != null && idsToUpgrade.size() > 0) {
            // The upgrade screen must start from the main thread, since this method runs on the
            // background executor.
            new Handler(Looper.getMainLooper()).post(this::startDbUpgrade);
        } else {
            sp.markDbUpgradeDone();
        }
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
    }

    @Override
    public void onToolbarUpdated(Toolbar toolbar) {
    }

    public boolean isFragmentVisible(Fragment fragment) {
        // True only when the tab has no pushed fragment on top and the given fragment is the tab
        // root.
        return fragmentController.getTopFragment(getCurrentTabContainerId()) == null && getSelectedFragment() == fragment;
    }

    private void saveRegistrationId(String id, int type) {
        // A null id is ignored. Type 1 stores the FCM id and type 2 the HCM id; other types store
        // nothing.
        if (id != null) {
            switch (type) {
                case 1:
                    Prefs.get(getApplicationContext()).setFcmToken(id);
                    Analytics.setProperty("Registration ID", id);
                    break;
                case 2:
                    Prefs.get(getApplicationContext()).setHcmToken(id);
                    Analytics.setProperty("Registration ID HCM", id);
                    break;
            }
        }
    }

    @Override
    public void onUiReady() {
        super.onUiReady();

        PerformanceTracer autoTracer = PerformanceTracer.get();
        // Startup timing is finished once. The warm and cold markers are removed so later resumes
        // do not start traces.
        boolean coldStart = startupTrace != null || autoTracer.has("performance", "startup cold");
        if (coldStart) {
            autoTracer
                    .remove("performance", "startup warm")
                    .remove("performance", "startup cold")
                    .finish("performance", "Startup Time");
        }

        if (adsManager != null) {
            adsManager.setUiReady(true);
        }

        Prefs appPreferences = Prefs.get(this);

        boolean isPushRegister = false;
        // State 1 registers only when the FCM id is missing. State 2 registers when either the FCM
        // or the HCM id is missing. Other states never register.
        switch (LaunchState.getState()) {
            case 1:
                isPushRegister = !appPreferences.hasFcmToken();
                break;
            case 2:
                isPushRegister = !(appPreferences.hasFcmToken() && appPreferences.hasHcmToken());
                break;
        }

        if (isPushRegister) {
            PushRegistrar.register(this, this::saveRegistrationId);
        }

        LinkUtils.checkPendingActions(getApplicationContext(), "DashBoardActivity.onUiReady");
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void onPopupMessage(PopupConfig config) {
        super.onPopupMessage(config);
        showPopupMessage(config);
    }

    private void showPopupMessage(PopupConfig config) {
        if (config.type != null && !isFinishing()) {
            // Type 1 shows an in-tab fragment, 2 a dialog and 3 a separate activity. Older popup
            // fragments are removed first in every case. Other types are ignored.
            switch (config.type) {
                case 1:
                    fragmentController.removeFragmentsOf(PopupMessageFragment.class, false);
                    addFragment(null, new PopupMessageFragment().setConfig(config));
                    break;
                case 2:
                    fragmentController.removeFragmentsOf(PopupMessageFragment.class, false);
                    PopupWindowDialog.show(this, config);
                    break;
                case 3:
                    fragmentController.removeFragmentsOf(PopupMessageFragment.class, false);
                    PopupWindowActivity.show(this, config);
                    break;
            }
        }
    }

    private void showBluetoothConnectDialog() {
        if (getSupportFragmentManager().findFragmentByTag("bt_connect_dialog") == null) {
            BluetoothConnectDialog.newInstance().show(getSupportFragmentManager(), "bt_connect_dialog");
        }
    }

    private void onReviewInfoReady(ReviewManager manager, Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> onRateAppComplete(task));
        }
    }

    private void onRateAppComplete(Task task) {
        // The rating is recorded as 100 after the review flow ends, without looking at the task
        // result.
        Prefs preferences = Prefs.get(getApplicationContext());
        preferences.setRated();
        preferences.setUserSelectedRate(100);
        Analytics.setProperty("User Rate", 100);
        Analytics.send(new SimpleEvent("Rate App (Google)"));
        Analytics.setProperty("App Force Flush Settings", "RATE_ALREADY_RATED");
    }

    public void logTabSelection(String tabName) {
        UsageStats.builder()
                .setType(1)
                .setCategory(6)
                .setLabel(tabName)
                .build()
                .send(getApplicationContext());
    }

    @Override
    public void onCastInitError(int errorCode, String message, long start, boolean silent) {
        super.onCastInitError(errorCode, message, start, silent);
        PerformanceTracer.get().trace("performance", "dash.create - cast init error", start);
        if (!silent) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseTabFragment) {
                    ((BaseTabFragment) fragment).onCastInitError();
                } else if (fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).onCastInitError();
                }
            }
        }
    }

    @Override
    public void onCastInitSuccess(StationInfo call, long start) {
        super.onCastInitSuccess(call, start);
        PerformanceTracer.get().trace("performance", "dash.create - cast init success", start);
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).onCastReady(call);
            } else if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).setupMediaRouter(call);
            }
        }
        // The player state is refreshed only when a cast session is already active.
        if (call.getSessionManager().getCurrentSession() != null) {
            getPlayerController().refreshState();
        }
    }
}
