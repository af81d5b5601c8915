/*
 * Hosts a five-tab bottom navigation: each tab index from 0 to 4 has its own FrameLayout
 * container, a root fragment and a back stack of pushed fragments, all kept by
 * FragmentStackManager, while currentFragmentId holds the tab that is shown. Launch intents, deep
 * links, alarm actions and search actions arrive through onNewIntent and handleLaunchIntent, which
 * turn them into tab switches, pushed fragments or player start requests. Player events from the
 * sync bus, billing callbacks and local broadcasts then update the banner ads and the mini player,
 * and refresh fragment adapters. Receivers and the bus are registered in matching pairs (onResume
 * with onPause, onStart with onStop). onCreate must build the views, the ad manager and the stack
 * manager before it hands the launch intent to onNewIntent.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adsupport.AdEventHandler;

import alarms.AlarmSetupFragment;
import alarms.AlarmsFragment;


import app.annotations.ActivityName;

import app.image.ImageLoader;

import com.hv.galsarel.proto.ActivityThemed;
import base.DialogHost;
import base.FragmentLifecycleLogger;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.PlayerCallback;
import com.hv.galsarel.proto.PlayerEvent;
import base.PopupHost;
import base.PushRegistrar;
import base.ToolbarHost;

import com.google.android.gms.cast.framework.CastContext;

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
import app.search.SearchListFragment;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.SelfUpdateManager;
import com.hv.galsarel.proto.ads.AdsManager;
import com.hv.galsarel.proto.bottomnav.AppBottomNavigationView;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.services.PlayerService;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import api.UserConfigManager;

import logging.DebugLog;

import dialogs.BluetoothConnectDialog;
import app.dialogs.AlarmMissingDialog;
import app.dialogs.RewardedAppInfoDialog;

import app.eventbus.Subscribe;

import events.AppInfoProperty;
import events.ScreenViewEvent;

import app.picker.FavouritesFragment;

import app.explore.HomeExploreFragment;
import app.explore.MusicExploreFragment;
import app.fragments2.BasicModernListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import services.MobileServices;

import util.log.LogHelper;

import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.storage.SchedulerItem;
import app.storage.Station;
import app.storage.StationRepository;

import app.stack.FragmentStackManager;
import app.stack.FrameIds;
import app.stack.StackListener;
import app.navigation.NavItemIds;

import performance.PerformanceTracer;
import perf.ResumeTrace;
import perf.StartupTrace;

import app.player4.MiniPlayerPresenter;

import app.ads.PopupWindowConfig;

import com.hv.galsarel.proto.prefs.Prefs;

import app.premium.PremiumInfoSliderDialog;

import logging2.Logger;

import receivers.SessionManager;

import app.reminder.ReminderSetupFragment;
import app.reminder.RemindersFragment;

import app.fragments2.RecentSongsFragment;
import app.blog.BlogFragment;
import app.fragments2.FavouriteSongsFragment;
import app.fragments2.RecentStationsFragment;
import app.fragments2.PremiumFragment;
import app.fragments2.MoreFragment;
import app.fragments2.PopupFragment;
import app.fragments2.WebViewFragment;

import app.search.SearchMainFragment;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

import startup.StartupConfig;


import tasks.StartupTaskRunner;

import app.theme.ThemeHelper;

import analytics.AnalyticsEvent;

import app.fragments.BaseFragment;

import usage.UsageStats;

import app.cover.IntentHelper;
import app.link.AppUriHandler;
import com.hv.galsarel.proto.sync.SyncEventBus;
import app.cover.VariousHelper;
import widget.WidgetManager;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;

@ActivityName(simpleActivityName = "Dashboard")
public class DashBoardActivity extends ActivityThemed
        implements ToolbarHost, NavigationListener, PopupHost, PlayerCallback,
        PlayerFragment.PlayerStateListener, DialogHost, InstallReferrerStateListener,
        AppAcceptTermsDialog.Callback {

    static {
        // Runs once, when the class loads, so every layout this activity inflates can use vector
        // drawables through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Tagged logger; openSearch uses it for its debug line.
     */
    private final LogHelper.TagBuilder logger = LogHelper.create("DashboardActivity");

    /**
     * Created in onCreate only while the referrer flag has not been saved.
     * onInstallReferrerSetupFinished ends its connection after a successful read, and onDestroy
     * ends it again and sets the field to null.
     */
    private InstallReferrerClient installReferrerClient;
    /**
     * Keeps one back stack per tab container plus one root ("main") fragment per tab index. Nearly
     * every navigation method goes through it. It is written to the Bundle in onSaveInstanceState
     * and read back in onCreate before the tab index is restored.
     */
    private FragmentStackManager fragmentController;
    public AppBottomNavigationView bottomNavigation;
    public AdsManager adsManager;
    private FrameLayout[] tabContainers;
    private Runnable pendingTask = null;
    /**
     * Tab index from 0 to 4, not a view id. showTabContainer sets it, and onCreate restores it
     * from the saved Bundle. getCurrentTabContainerId and getSelectedFragment both derive from it.
     */
    private int currentFragmentId = 0;
    /**
     * Three states: null means no value was saved, so onCreate leaves the banner alone and
     * onSaveInstanceState writes no key. In this activity it only receives a value when restored
     * from the Bundle.
     */
    public Boolean bannerAdsVisible = null;
    /**
     * Theme resource id captured in onCreate and again in onPause. onResume compares it with the
     * current id and reapplies the theme only when the two differ.
     */
    private int themeState = 0;
    private SelfUpdateManager selfUpdateManager;
    private FragmentLifecycleLogger fragmentLifecycleLogger;
    private MiniPlayerPresenter playerCallbacks;
    private StartupTaskRunner sessionTracker;
    /**
     * Set only on a cold start. onResume checks it to decide whether to record a warm resume
     * trace, and clearFrameCallback checks it to close the startup timing.
     */
    private PerformanceTracer startupTrace;
    private Configuration lastConfiguration;

    /**
     * Held in a field so that the same Runnable instance is registered in onCreate, and onDestroy
     * can replace it with null.
     */
    private final Runnable adClosedCallback = () -> onInterstitialClosed();

    /**
     * Restarts a play request that was held back while an interstitial ad was showing, but only if
     * the process is at least STARTED. The pending request is cleared in every case, so a request
     * stored before one ad can be replayed at most once. If the app is in the background, the
     * request is dropped rather than kept for later.
     */
    private void onInterstitialClosed() {
        boolean isForeground = ProcessLifecycleOwner.get()
                .getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);

        Logger.log("InterstitialAd: onAdClosed, isForeground=" + isForeground);

        if (isForeground) {
            StationStartParams request = getPlayerManager().getPendingStart();
            if (request != null) {
                ServiceUtil.startForeground(getApplicationContext(), request);
            }
        }

        getPlayerManager().setPendingStart(null);
    }

    /**
     * Registered through SessionManager in onResume and unregistered in onPause, so it is
     * registered only while the activity is resumed.
     */
    @SuppressLint("RestrictedApi")
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Lock for pendingImageTargets. onDestroy holds it while it cancels every stored Picasso
     * Target and empties the list.
     */
    private final Object cleanupLock = new Object();
    private final ArrayList<Target> pendingImageTargets = new ArrayList<>();
    /**
     * Both receivers are created and registered in onResume and set to null in onPause. A non-null
     * configReceiver is what onPause uses to tell that both are registered.
     */
    private BroadcastReceiver configReceiver = null;
    private BroadcastReceiver noAdsIconReceiver = null;
    /**
     * False only during the first onNewIntent call of a fresh creation, which is the only call
     * that may autoplay. Because it is restored from the Bundle, a recreated activity does not
     * start playback a second time.
     */
    private boolean activityCreatedOnce = false;
    /**
     * Kept in fields so that setBottomNavSelection can detach both listeners and then reattach the
     * same instances.
     */
    private NavigationBarView.OnItemSelectedListener itemSelectedListener;
    private NavigationBarView.OnItemReselectedListener itemReselectedListener;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        PerformanceTracer perf = PerformanceTracer.get().mark("performance", "dash.create timestamp");
        // A start counts as cold when there is no saved state, or when the tracer already holds
        // the "startup cold" mark. Only on a cold start are startupTrace kept and a StartupTrace
        // created, and every trace call below is skipped when trace is null.
        boolean coldStart = savedInstanceState == null || perf.has("performance", "startup cold");
        if (coldStart) {
            startupTrace = perf;
        }
        StartupTrace trace = coldStart ? new StartupTrace(PerformanceTracer.get(), "performance") : null;
        if (trace != null) trace.begin();
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Logged only on a fresh creation. A recreation after a rotation or process restore
            // does not log it.
            trackLaunchEvent("dashboard_create", System.currentTimeMillis());
        }
        StartupConfig startup = getStartupConfig();
        // Picks the layout that has the ad slot unless the startup config is active and the user
        // is premium. It also requires accepted terms. Example: terms accepted, premium user, but
        // config inactive: the inner test is false, so its negation is true and the layout with
        // ads is used.
        boolean playerAdsPending = Prefs.get(this).isTermsAccepted()
                && !(startup != null && startup.isActive() && isPremium());
        if (trace != null) trace.markSuperCreated();
        if (trace != null) trace.startContentView();
        setContentView(playerAdsPending ? R.layout.activity_dash_board_with_ads : R.layout.activity_dash_board);
        if (trace != null) trace.endContentView();
        ThemeHelper.updateStatusAndNavBar(this);
        themeState = ThemeHelper.getThemeResId(this);
        if (trace != null) trace.startViews();
        // Array index equals tab index: 0 home (explore), 1 search, 2 blog, 3 favourites, 4 shop. This must
        // stay aligned with tabIndexToContainerId, tabIndexToMenuId and ensureTabFragment.
        tabContainers = new FrameLayout[5];
        // Fills the containers in tab-index order, so tabContainers[i] is the container for tab i.
        for (int i = 0; i < tabContainers.length; i++) {
            tabContainers[i] = findViewById(tabIndexToContainerId(i));
        }
        bottomNavigation = findViewById(R.id.bottom_navigation);
        ThemeHelper.updateNavigationBarColor(this);
        findViewById(R.id.mainFragmentContainer).setBackgroundColor(ThemeHelper.getBackgroundColor(this));
        if (trace != null) trace.endViews();
        if (trace != null) trace.startAds();
        // The banner view and the progress view are attached before the saved banner state is
        // applied just below.
        adsManager = new AdsManager(this, findViewById(R.id.mainActivityRoot), getStartupConfig());
        adsManager.setAdView(findViewById(R.id.mainAdView));
        adsManager.setProgressView(findViewById(R.id.mainActivityWaitingAdsProgress));
        adsManager.setEventHandler(new AdEventHandler(this));

        if (savedInstanceState != null && savedInstanceState.containsKey("bannerAdsVisible")) {
            bannerAdsVisible = savedInstanceState.getBoolean("bannerAdsVisible");
        }
        if (bannerAdsVisible != null) {
            adsManager.setBannerVisible(bannerAdsVisible, "onCreate");
        }

        playerCallbacks = new MiniPlayerPresenter(this);

        // Every push or pop on any tab stack dismisses the popups of all attached BaseFragments.
        fragmentController = new FragmentStackManager(
                getSupportFragmentManager(),
                new StackListener() {
                    @Override
                    public void onPushed() {
                        notifyFragmentsPaused();
                    }

                    @Override
                    public void onPopped() {
                        notifyFragmentsPaused();
                    }
                });

        Prefs appPreferences = Prefs.get(getApplicationContext());
        if (savedInstanceState != null) {
            // The stacks are restored before the tab index, so the restored tab finds its pushed
            // fragments. setSelectedItemId runs while no listener is set yet (they are attached
            // further down), so it does not trigger onTabItemSelected.
            fragmentController.restore(savedInstanceState);
            if (savedInstanceState.containsKey("currentFragmentId")) {
                // tabIndexFromStored sends any unknown value to the favourites tab. For example, a
                // stored 3 stays 3, and a stored 7 also becomes 3.
                currentFragmentId = tabIndexFromStored(savedInstanceState.getInt("currentFragmentId", 0));
                showTabContainer(currentFragmentId);
                bottomNavigation.setSelectedItemId(tabIndexToMenuId(currentFragmentId));
            }
        } else {
            // A stored "startup_tab" of 1 opens the favourites tab (index 3). Any other value,
            // including a missing one, opens home (index 0).
            int defaultTab = appPreferences.getInt("startup_tab", 0) == 1 ? 3 : 0;
            if (defaultTab == 3) {
                logTabSelection("select_fav_tab");
            }
            ensureTabFragment(defaultTab);
            bottomNavigation.setSelectedItemId(tabIndexToMenuId(defaultTab));
            // Posted so that the root fragment's onReadyHook runs on a later main-thread turn
            // instead of inside onCreate.
            bottomNavigation.post(this::notifySelectedTabVisible);
        }

        bottomNavigation.setOnItemSelectedListener(itemSelectedListener = item -> onTabItemSelected(item));
        bottomNavigation.setOnItemReselectedListener(itemReselectedListener = item -> onTabItemReselected(item));

        if (savedInstanceState != null) {
            // Restored before onNewIntent runs, then set to true right after, so autoplay is
            // considered only on the first creation of the task.
            activityCreatedOnce = savedInstanceState.getBoolean("isActivityCreatedOnce", false);
        }
        onNewIntent(getIntent());
        activityCreatedOnce = true;

        SystemCompat.fixOverflowButtonColor(this);

        // The launch counter and the forced settings flush run only on a fresh creation.
        if (savedInstanceState == null) {
            app.log.Logger.logEvent("App Force Flush Settings", "ON_CREATE");
            appPreferences.incrementLaunchCount();
        }

        if (!appPreferences.getBoolean("install_referrer_saved", false)) {
            try {
                installReferrerClient = InstallReferrerClient.newBuilder(this).build();
                installReferrerClient.startConnection(this);
            } catch (Exception ex) {
                // Failures whose text names the install-referrer bind permission are logged at
                // INFO, all others at WARNING. In either case creation continues without a
                // referrer client.
                if (ex.toString().contains("BIND_GET_INSTALL_REFERRER_SERVICE")) {
                    Logger.logError(ex, Severity.INFO);
                } else {
                    Logger.logError(ex, Severity.WARNING);
                }
            }
        }

        lastConfiguration = getResources().getConfiguration();
        fragmentLifecycleLogger = new FragmentLifecycleLogger();
        // The true flag also covers child fragments. The callbacks are unregistered in onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleLogger, true);

        if (appPreferences.isDbUpgradeNotNeeded() || appPreferences.isDbUpgradeNeeded()) {
            // The check reads the station store on a new single-thread executor.
            // checkStationsUpgrade posts startDbUpgrade back to the main thread when stations need
            // upgrading.
            ThreadUtils.createSingleExecutor("DB Upgrade Check").execute(() -> checkStationsUpgrade(appPreferences));
        }

        if (appPreferences.isAppUpdateEnabled()) {
            // When app updates are off, the manager stays null, and isSelfUpdateAvailable and
            // startSelfUpdate both check for that. Its callback refreshes the toolbar menus of all
            // BaseFragments.
            selfUpdateManager = new SelfUpdateManager(this, this::notifyFragmentsSelfUpdate);
        }

        // The tag tells whether the activity was restored. The same action is replaced with null
        // in onDestroy.
        getAdManager().setInterstitialDismissAction(adClosedCallback, "onCreate-instance=" + (savedInstanceState != null));
        if (!appPreferences.skipInterstitialPreload()) {
            getAdManager().loadInterstitial("DashBoardActivity.onCreate");
        }

        // Remote config sync runs on a fresh creation only, and only for non-premium users who
        // accepted the terms and have sync enabled.
        if (appPreferences.isTermsAccepted()
                && savedInstanceState == null
                && (!isPremium() && appPreferences.isConfigSyncEnabled())) {
            UserConfigManager.get().executeIfNotInProgress(getApplicationContext(), getQueueManager());
        }

        sessionTracker = new StartupTaskRunner(this);

        // On Android 12 (API S) and later, the Bluetooth notice is offered once: only on a fresh
        // creation, only when it was never shown, and only while BLUETOOTH_CONNECT is denied. It
        // is delayed by 500 ms, and showBluetoothConnectDialog will not add a second copy if one
        // exists under its tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && savedInstanceState == null
                && !appPreferences.isBluetoothInfoShown()
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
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

        WidgetManager.updateAllWidgets(getApplicationContext(), "DashBoardActivity.onBillingReady");

        ThemeHelper.updateStatusAndNavBar(this);

        if (bottomNavigation != null) {
            bottomNavigation.updateHiddenItemVisibility();
        }
    }

    @Override
    public void onBillingRefresh() {
        super.onBillingRefresh();

        notifyFragmentsReady();

        // The banner decision is run through ThreadUtils on a background thread, and only when
        // adsManager exists. refreshAdsOnBilling checks for null again before using it.
        Runnable action = this::refreshAdsOnBilling;
        if (adsManager != null) {
            ThreadUtils.executeInBackground(action);
        }

        WidgetManager.updateAllWidgets(getApplicationContext(), "DashBoardActivity.onBillingRefresh");

        ThemeHelper.updateStatusAndNavBar(this);

        if (bottomNavigation != null) {
            bottomNavigation.updateHiddenItemVisibility();
        }
    }

    private void refreshAdsOnBilling() {
        if (adsManager != null) {
            adsManager.setBannerVisible(canShowAds(), "onBillingRefresh");
        }
    }

    @Override
    @Subscribe
    @SuppressLint({"RestrictedApi", "SwitchIntDef"})
    public void onPlayerCallback(PlayerEvent event) {

        if (playerCallbacks != null) {
            playerCallbacks.onPlayerEvent(event);
        }

        int eventType = event.getType();
        int askType = 0;
        // events 1, 3, 4, 7 and 15 continue to the fragments refresh below
        refresh:
        {
            if (eventType != PlayerEvent.EVENT_STOP) {
                if (eventType == PlayerEvent.EVENT_ERROR) {
                    // Leaving the block skips the rest of the branching but still refreshes the
                    // adapters. The idle timer is cancelled after the refresh.
                    break refresh;
                }
                // Play data that carries a Station only updates the banner. Either way the method
                // returns without refreshing adapters.
                if (eventType == PlayerEvent.EVENT_PLAY_DATA) {
                    if (event.getData() instanceof Station) {
                        if (adsManager != null) {
                            adsManager.setBannerVisible(canShowAds(), "EVENT_PLAY_DATA");
                            return;
                        }
                    }
                    return;
                }
                if (eventType != PlayerEvent.EVENT_ONREADY) {
                    if (eventType == PlayerEvent.EVENT_MAX_DOWNLOAD_TIME_REACHED) {
                        ToastUtils.showToast(getApplicationContext(), R.string.player_toast_play_finished, false);
                        return;
                    }
                    if (eventType == PlayerEvent.EVENT_SHOW_REVIEW) {
                        // The data is the Long id that is passed on to the rating screens. Nothing
                        // is shown while a "bg_restricted_info" fragment is present, or before the
                        // terms are accepted.
                        Long pid = (Long) event.getData();

                        if (pid != null) {
                            boolean appFisrtAction = getSupportFragmentManager().findFragmentByTag("bg_restricted_info") == null;
                            boolean appFirstStart = Prefs.get(getApplicationContext()).isTermsAccepted();

                            if (appFisrtAction && appFirstStart) {
                                if (event.getExtra() != null && event.getExtra() instanceof Integer) {
                                    askType = (Integer) event.getExtra();
                                }
                                // The Integer extra chooses the flow: 1 is the in-app review, 2 is
                                // RateAppNewActivity, and anything else, including a missing extra
                                // (askType stays 0), is RateAppActivity. The flag passed in is
                                // true unless the event tag equals "app_uri"; the comparison
                                // handles null.
                                switch (askType) {
                                    case 1: {
                                        // The review flow is requested asynchronously.
                                        // onReviewInfoReady launches it only if the request
                                        // succeeded.
                                        ReviewManager manager = ReviewManagerFactory.create(this);
                                        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(manager, task));
                                        break;
                                    }
                                    case 2:
                                        RateAppNewActivity.start(this, !StringUtils.equalsNullSafe(event.getTag(), "app_uri"), pid);
                                        break;
                                    default:
                                        RateAppActivity.start(this, !StringUtils.equalsNullSafe(event.getTag(), "app_uri"), pid);
                                        break;
                                }
                            }
                        }
                        return;
                    }
                    // PAUSE and RESUME fall through all the checks below and reach the adapter
                    // refresh without any other action.
                    if (eventType != PlayerEvent.EVENT_PAUSE && eventType != PlayerEvent.EVENT_RESUME) {
                        if (eventType != PlayerEvent.EVENT_SHOW_BUY_DIALOG) {
                            if (eventType != PlayerEvent.EVENT_SHOW_POPUP_WINDOW) {
                                return;
                            }
                            // A null config, or one whose type is null, is ignored.
                            PopupWindowConfig config = (PopupWindowConfig) event.getData();
                            if (config != null && config.type != null) {
                                showPopupMessage(config);
                            }
                            return;
                        }
                        if (!isFinishing()) {
                            PremiumInfoSliderDialog.showSliderActivity(this, 0, false);
                        }
                        return;
                    }
                } else {
                    // On ONREADY the keep-screen-on flag is re-read from prefs. The station's
                    // auto-load URL is opened in the current tab's container through the 500 ms
                    // debounce in scheduleStationUrlOpen.
                    updateKeepScreenOn();
                    if (event.getData() instanceof Station) {
                        Station station = (Station) event.getData();
                        scheduleStationUrlOpen(station.getAutoLoadUrl(), getCurrentTabContainerId(), station, false, null);
                    }
                }
            }
            if (event.getType() == PlayerEvent.EVENT_STOP) {
                // A stop event that carries an extra keeps the idle timer running. Only a plain
                // stop event (extra == null) cancels it.
                if (idleRunnable != null && event.getExtra() == null) {
                    mainHandler.removeCallbacks(idleRunnable);
                    idleRunnable = null;
                }
                Fragment fragment = getVisibleFragment();
            }
        }

        // The roots of tabs 3, 0 and 1 are cast to the classes that ensureTabFragment creates for
        // those indexes. Any other class at those indexes would throw ClassCastException.
        Fragment playerTabFragment = fragmentController.getMainFragment(3);
        Fragment homeTabFragment = fragmentController.getMainFragment(0);
        Fragment searchTabFragment = fragmentController.getMainFragment(1);

        if (playerTabFragment != null) {
            ((FavouritesFragment) playerTabFragment).refreshAdapter();
        }

        if (homeTabFragment != null) {
            ((HomeExploreFragment) homeTabFragment).refreshAdapter();
        }

        if (searchTabFragment != null) {
            ((SearchMainFragment) searchTabFragment).refreshAdapter();
        }

        // Refreshes every attached list fragment, including pushed ones and those in hidden tabs.
        // RecentStationsFragment is checked before the more general BasicModernListFragment.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof RecentStationsFragment) {
                    ((RecentStationsFragment) fragment).refreshAdapter();
                } else if (fragment instanceof BasicModernListFragment) {
                    ((BasicModernListFragment) fragment).refreshAdapter();
                }
            }
        }

        if (event.getType() == PlayerEvent.EVENT_ERROR) {
            if (idleRunnable != null) {
                mainHandler.removeCallbacks(idleRunnable);
                idleRunnable = null;
            }
        }
    }

    @Override
    protected void onStart() {
        // The bus registration is undone in onStop. The missing-alarm lookup reports its result
        // through a callback to onMissingAlarms. sessionTracker runs runPendingTasks once the
        // session starts.
        super.onStart();
        SyncEventBus.getBus().register(this);
        AlarmsTable alarmsTable = new AlarmsTable();
        alarmsTable.setContext(getApplicationContext());
        alarmsTable.selectMissingAlarms(list -> onMissingAlarms(alarmsTable, list));
        PlayerService.runOnService(PlayerService::refreshSession);
        sessionTracker.start(this::runPendingTasks);
    }

    /**
     * Main-thread handler for the idle timer. A null idleRunnable means no timer is pending. Stop,
     * error, a play request and onPause each cancel the timer and set it to null.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable idleRunnable = null;
    private final int idleTimeoutMillis = 5000;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch moves a pending idle callback to a full 5000 ms from now, so the timer runs
        // only after 5 seconds without touch input.
        if (idleRunnable != null) {
            mainHandler.removeCallbacks(idleRunnable);
            mainHandler.postDelayed(idleRunnable, idleTimeoutMillis);
        }

        try {
            // Any exception thrown while dispatching is swallowed, and the touch is reported as
            // not handled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected void onStop() {
        // The bus is unregistered before super.onStop, so no player event reaches the activity
        // once it is stopped.
        SyncEventBus.getBus().unregister(this);
        sessionTracker.stop();
        super.onStop();
    }

    private void onMissingAlarms(AlarmsTable alarmsTable, ArrayList missing) {
        // Runs only when fragment transactions can be committed and at least one alarm is missing.
        // The dialog depends on a preference, but the cleanup and both log entries run whenever
        // this branch is taken.
        if (canCommitFragments() && missing.size() > 0) {
            if (Prefs.get(getApplicationContext()).isShowMissingAlarmInfo() && !isFinishing()) {
                AlarmMissingDialog.newInstance().show(getSupportFragmentManager(), "missing_alarm");
            }
            alarmsTable.cleanUpMissingAlarms(missing);
            app.log.Logger.logMessage("Alarm Missing");
            Logger.logError(new RuntimeException("Missing Alarm"), Severity.INFO);
        }
    }

    private void runPendingTasks() {
        refreshPlayerState();
    }

    public void handleTermsAccepted() {
        // Each consent is saved again with its current value, with analytics and crash reports
        // defaulting to true. Mobile ads are then initialised, and the banner decision is deferred
        // by 500 ms to onTermsAcceptedDelayed.
        Prefs appPreferences = Prefs.get(this);
        appPreferences.setAnalyticsConsent(appPreferences.isAnalyticsConsent(true), true);
        appPreferences.setCrashReportsConsent(appPreferences.isCrashReportsConsent(true), true);
        appPreferences.setPersonalizedAds(appPreferences.isPersonalizedAds(), true);
        app.ads2.AdsManager.initMobileAds(this, () -> {
        });

        app.log.Logger.dispatchEvent(new AppInfoProperty(this));
        app.log.Logger.logEvent("App Force Flush Settings", "ACCEPT_TERMS");

        if (!isPremium() && appPreferences.isConfigSyncEnabled()) {
            UserConfigManager.get().executeIfNotInProgress(getApplicationContext(), getQueueManager());
        }

        new Handler().postDelayed(this::onTermsAcceptedDelayed, 500);

        // Releases the portrait lock that onResume sets while the terms dialog is pending. API 26
        // (O) is skipped here, as it is there.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onTermsAccepted();
            }
        }

        WidgetManager.updateAllWidgets(getApplicationContext(), "DashBoardActivity.onTermsAccepted");
    }

    private void onTermsAcceptedDelayed() {
        if (adsManager != null) {
            adsManager.setBannerVisible(canShowAds(), "onTermsAccepted-delayed");
        }
    }

    private boolean canShowAds() {
        Prefs sp = Prefs.get(this);
        // All four must hold: terms accepted, ads initialised, no no-ads period active, and not
        // premium. For example, a premium user who accepted the terms gets false.
        return sp.isTermsAccepted() && sp.isAdsInitDone()
                && !sp.isNoAdsActive()
                && !isPremium();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Alarm and reminder extras are handled before the action chain. consumeStartSource reads
        // the start source, and "alarm" blocks autoplay below.
        handleLaunchIntent(intent);
        String startSource = IntentHelper.consumeStartSource(intent);
        boolean isLaunchedFromHistory = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        String action = intent.getAction();

        Logger.log("onNewIntent: data=" + intent.getData() + ", action=" + action + ", isLaunchedFromHistory=" + isLaunchedFromHistory + ", startSource=" + startSource);

        if (Intent.ACTION_SEARCH.equals(action) || "com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
            intent.getStringExtra(SearchManager.QUERY);
        } else if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
            // The action code is 5 when a query is present and 1 when it is not. The query is
            // added only when it is non-empty.
            String query = intent.getStringExtra(SearchManager.QUERY);
            StationStartParams.Builder request = new StationStartParams.Builder()
                    .setAction(!TextUtils.isEmpty(query) ? 5 : 1)
                    .setSource("search");
            if (!TextUtils.isEmpty(query)) {
                request.setSearchQuery(query);
            }
            ServiceUtil.startForeground(getApplicationContext(), request.build());

        } else if ("com.galsarel.push.PURCHASE".equals(action)) {
            // The push, notification and widget purchase actions all go to showPurchase, which
            // switches to the shop tab. The source string is only logged.
            showPurchase("push", System.currentTimeMillis(), null, null);
        } else if ("com.galsarel.notify.PURCHASE".equals(action) || "com.galsarel.widget.PURCHASE".equals(action)) {
            showPurchase("com.galsarel.notify.PURCHASE".equals(action) ? "notification" : "widget", System.currentTimeMillis(), null, null);
        } else {

            // Any data Uri is first parsed as an authorization response. The same Uri is checked
            // again below as an app-scheme link.
            Uri intentData = intent.getData();
            if (intentData != null) {
                AuthorizationResponse resp = AuthorizationResponse.fromUri(intentData);
                handleSpotifyAuthResponse(resp);
            }

            String autoLoadUri = null;
            boolean fromDeepLink = false;

            // A numeric station id in the intent takes priority over a deep-link station string.
            // Either one marks the start as coming from a deep link.
            Long startStationId = IntentHelper.parseStationId(intent);
            if (startStationId != null) {
                fromDeepLink = true;
                autoLoadUri = startStationId.toString();
            } else {
                String fbLinkUri = IntentHelper.getStationFromDeepLink(intent);
                if (fbLinkUri != null) {
                    fromDeepLink = true;
                    autoLoadUri = fbLinkUri;
                }
            }

            Prefs sp = Prefs.get(this);
            // A deep link always plays. Otherwise autoplay needs the preference, the first
            // onNewIntent of this creation, and a start source other than "alarm". The fallback
            // order is the deep-link value, then "last_play_uri", then "init_station_uri", which
            // is also stored as the last URI. Example: a fresh install with autoplay on and no
            // history plays the initial station and records it.
            boolean haveAutoLoadUri = fromDeepLink || (sp.isPlayerAutoPlayOnStart() && !activityCreatedOnce && !"alarm".equals(startSource));
            if (haveAutoLoadUri) {
                if (autoLoadUri == null) {
                    autoLoadUri = sp.getString("last_play_uri");
                    if (autoLoadUri == null) {
                        autoLoadUri = sp.getString("init_station_uri");
                        sp.putString("last_play_uri", autoLoadUri);
                    }
                }

                // When every source is empty, nothing starts.
                if (autoLoadUri != null) {
                    ServiceUtil.startForeground(
                            getApplicationContext(),
                            new StationStartParams.Builder().setUri(autoLoadUri).setSource(fromDeepLink ? "deeplink" : "autostart").build()
                    );
                }
            }

            String purchaseDeepLink = IntentHelper.getPurchasePath(intent);
            if (purchaseDeepLink != null) {
                // Each purchase deep link gets its own single-thread executor. processDeeplink
                // then hops back to the UI thread.
                ThreadUtils.createSingleExecutor("purchaseDeepLink").execute(() -> processDeeplink(purchaseDeepLink));
            }

            // Only URIs in the app's own scheme go to AppUriHandler, tagged as "push". The
            // processId is the current time in milliseconds, and the payment payload supplier
            // always returns null.
            if (intentData != null && AppUriHandler.UriChecker.isGalsarelScheme(intentData.toString())) {
                long processId = System.currentTimeMillis();
                new AppUriHandler.Builder()
                        .withUri(intentData.toString())
                        .withActivity(this)
                        .withReferrer("push")
                        .withPayment(DashBoardActivity::getEmptyPayload)
                        .build()
                        .handleUri("push", processId);
            }
        }

        // Checked for every action. The extra is removed before it is acted on, so the same Intent
        // object triggers the favourites scroll only once.
        if (intent.getBooleanExtra("selectFavAndScrollToEnd", false)) {
            intent.removeExtra("selectFavAndScrollToEnd");
            showFavoritesTab();
        }
    }

    private static String getEmptyPayload() {
        return null;
    }

    private void handleLaunchIntent(Intent intent) {
        // Both item types are parsed, but when both are present the alarm wins. Each branch clears
        // FRAME_F5 (the home tab's container, tab 0), selects home without firing the listeners,
        // and pushes the list screen and then the editor. The parsed extras are removed so that
        // the Intent does not reopen the editor later.
        AlarmItem globalAlarm = BaseEntry.fromIntent(intent, AlarmItem.class);
        SchedulerItem globalSchedule = BaseEntry.fromIntent(intent, SchedulerItem.class);

        if (globalAlarm != null) {
            ensureTabFragment(0);
            setBottomNavSelection(NavItemIds.navItem1);
            fragmentController.popAll(FrameIds.FRAME_F5, true);
            addFragmentToTab(new AlarmsFragment().withoutAnimation(), FrameIds.FRAME_F5);
            addFragmentToTab(AlarmSetupFragment.newInstance(globalAlarm), FrameIds.FRAME_F5);
            intent.removeExtra(BaseEntry.getRootKeyName(AlarmItem.class));
        } else if (globalSchedule != null) {
            ensureTabFragment(0);
            setBottomNavSelection(NavItemIds.navItem1);
            fragmentController.popAll(FrameIds.FRAME_F5, true);
            addFragmentToTab(new RemindersFragment().withoutAnimation(), FrameIds.FRAME_F5);
            addFragmentToTab(ReminderSetupFragment.newInstance(globalSchedule), FrameIds.FRAME_F5);
            intent.removeExtra(BaseEntry.getRootKeyName(SchedulerItem.class));
        } else if ("com.hv.galsarel.SET_ALARM".equals(intent.getAction())) {
            fragmentController.popAll(FrameIds.FRAME_F5, true);
            ensureTabFragment(0);
            setBottomNavSelection(NavItemIds.navItem1);
            addFragmentToTab(new AlarmsFragment().withoutAnimation(), FrameIds.FRAME_F5);
            // A missing hour or minute arrives as -1, and the message may be null. Both are passed
            // to newInstanceAt unchanged.
            addFragmentToTab(AlarmSetupFragment.newInstanceAt(intent.getIntExtra("android.intent.extra.alarm.HOUR", -1), intent.getIntExtra("android.intent.extra.alarm.MINUTES", -1), intent.getStringExtra("android.intent.extra.alarm.MESSAGE")), FrameIds.FRAME_F5);
        } else if ("com.hv.galsarel.SHOW_ALARMS".equals(intent.getAction())) {
            fragmentController.popAll(FrameIds.FRAME_F5, true);
            ensureTabFragment(0);
            setBottomNavSelection(NavItemIds.navItem1);
            // Unlike the other branches, this one pushes the alarms list with its normal animation
            // and no editor on top.
            addFragmentToTab(new AlarmsFragment(), FrameIds.FRAME_F5);
        }
    }

    private void processDeeplink(String purchaseDeepLink) {
        // This runs on a background executor; the purchase screen opens on the main thread.
        runOnUiThread(() -> showPurchase("deeplink", System.currentTimeMillis(), null, purchaseDeepLink));
    }

    private boolean onResetMenuItem(MenuItem item) {
        // Resets navigation to a fresh animated home screen, clears every stored flag and tells
        // all BaseFragments. It returns false, so the click is not reported as consumed.
        selectTabDefault(0);
        Prefs.get(this).clearAllFlags();

        Fragment fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = 0, l = fragmentList.size(); i < l; i++) {
            fragment = fragmentList.get(i);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onAppReset();
            }
        }
        return false;
    }

    private boolean onTabItemSelected(MenuItem item) {
        // HomeExploreFragment copies are cleared from the stacks on every tab switch. Unknown menu
        // ids map to tab 0. Fragments receive the new index only after selectTabIndex has updated
        // currentFragmentId.
        fragmentController.clearAll(HomeExploreFragment.class);
        int targetTab;
        switch (item.getItemId()) {
            case NavItemIds.navItem4:
                targetTab = 3;
                break;
            case NavItemIds.navItem2:
                targetTab = 1;
                break;
            case NavItemIds.navItem3:
                targetTab = 2;
                break;
            case NavItemIds.navItem5:
                targetTab = 4;
                break;
            case NavItemIds.navItem1:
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
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onTabChanged(targetTab);
                }
            }
        }
        bottomNavigation.selectTab(item.getItemId());
        if (item.getItemId() == NavItemIds.navItem4) {
            logTabSelection("select_fav_tab");
        }
        // Returning true lets the bottom bar show the item as selected.
        return true;
    }

    private void onTabItemReselected(MenuItem item) {
        int targetTab;
        switch (item.getItemId()) {
            case NavItemIds.navItem4:
                targetTab = 3;
                break;
            case NavItemIds.navItem2:
                targetTab = 1;
                break;
            case NavItemIds.navItem3:
                targetTab = 2;
                break;
            case NavItemIds.navItem5:
                targetTab = 4;
                break;
            case NavItemIds.navItem1:
            default:
                targetTab = 0;
                break;
        }
        // A reselect on the search tab opens the search screen unless it is already on top. On any
        // other tab, a non-empty stack is popped back to the root and the root's screen is logged.
        // A tab with nothing pushed is re-entered with reset set, which calls onTabReselected on
        // the root.
        notifyFragmentsPaused();
        if (item.getItemId() == NavItemIds.navItem2) {
            showSearchUnlessOnTop();
        } else {
            int containerId = getSelectedTabContainerId();
            if (fragmentController.hasEntries(containerId)) {
                fragmentController.popAll(containerId, false);
                Fragment fragment = getSelectedFragment();
                if (fragment instanceof BaseFragment) {
                    app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseFragment) fragment).getScreenName(), this));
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
                if (item.getItemId() == NavItemIds.navItem4) {
                    logTabSelection("select_fav_tab");
                }
            }
        }
    }

    private void notifySelectedTabVisible() {
        // Only the root of the current tab is notified. Pushed fragments are not.
        if (getSelectedFragment() instanceof BaseFragment) {
            ((BaseFragment) getSelectedFragment()).onReadyHook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PerformanceTracer.get().mark("performance", "dash.resume timestamp");
        // Only a cold start that has since gained the "startup warm" mark records a ResumeTrace.
        // Every resume call below checks for null first.
        boolean warmStart = startupTrace != null && startupTrace.has("performance", "startup warm");
        ResumeTrace resume = warmStart ? new ResumeTrace(PerformanceTracer.get(), "performance") : null;
        if (resume != null) resume.begin();

        // Registration failures are logged at ERROR, and the rest of onResume still runs.
        try {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On a config success broadcast: ads reload with the current eligibility, the
                    // top list fragment (or the root, if nothing is pushed) gets onNetworkChanged,
                    // favourites loaders reload, non-premium users with sync on have their sync
                    // and queue run, and the bottom-bar item visibility is recomputed.
                    adsManager.onConfigRefresh(canShowAds());

                    Fragment selectedFragm = fragmentController.getTopFragment(getCurrentTabContainerId());
                    if (selectedFragm == null) {
                        selectedFragm = getSelectedFragment();
                    }
                    if (selectedFragm instanceof BasicModernListFragment) {
                        ((BasicModernListFragment) selectedFragm).onNetworkChanged();
                    }

                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof FavouritesFragment) {
                            ((FavouritesFragment) fragment).reloadLoader();
                        }
                    }

                    if (!DashBoardActivity.this.isPremium() && Prefs.get(context).isConfigSyncEnabled()) {
                        UserConfigManager.get().executeIfNotInProgress(getApplicationContext(), getQueueManager());
                        UserConfigManager.executeQueueIfNeeded(getApplicationContext(), getQueueManager());
                    }

                    if (bottomNavigation != null) {
                        bottomNavigation.updateMenuItemVisibility();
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
                    // The no-ads icon cache is emptied before the toolbar menus are rebuilt, so
                    // the menus load the new icon.
                    ImageLoader.get(DashBoardActivity.this.getApplicationContext()).clearNoAdsMemoryCache();

                    List<Fragment> frameList = getSupportFragmentManager().getFragments();
                    if (frameList.size() > 0) {
                        for (Fragment fragment : frameList) {
                            if (fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).updateToolbarMenu();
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

        // The favourites root is assumed to be a FavouritesFragment, as ensureTabFragment creates
        // it.
        Fragment playerTabFragment = fragmentController.getMainFragment(3);
        if (playerTabFragment != null) {
            ((FavouritesFragment) playerTabFragment).refreshAdapter();
        }
        if (resume != null) resume.markFavorites();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof RecentStationsFragment) {
                    ((RecentStationsFragment) fragment).refreshAdapter();
                } else if (fragment instanceof BasicModernListFragment) {
                    ((BasicModernListFragment) fragment).refreshAdapter();
                }
            }
        }
        if (resume != null) resume.markFragments();
        // The theme is applied to the activity and the decor view again, and every BaseFragment
        // toolbar is retinted, only when the theme id differs from the one captured at pause.
        if (themeState != ThemeHelper.getThemeResId(this)) {
            if (resume != null) resume.startTheme();
            ThemeHelper.applyActivityTheme(this);
            ThemeHelper.applyThemeInstant(this, getWindow().getDecorView());
            fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList.size() > 0) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).refreshToolbarTheme();
                    }
                }
            }
            if (resume != null) resume.endTheme();
        }

        if (adsManager != null) {
            adsManager.onResume(canShowAds());
        }

        Prefs appPreferences = Prefs.get(this);
        // The terms dialog appears only when both preference lookups say the terms are not
        // accepted and no "accept_terms" fragment exists yet. The screen is locked to portrait,
        // except on API 26 (O), until handleTermsAccepted releases it.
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
            UserConfigManager.get().executeIfNotInProgress(getApplicationContext(), getQueueManager());
        }

        if (bottomNavigation != null) {
            bottomNavigation.refreshBadge();
        }

        if (resume != null) resume.finish();
    }

    private void updateKeepScreenOn() {
        // The preference is read on every call, so a setting change takes effect at the next
        // resume or ONREADY event. Window errors are logged at INFO.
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
        // Mirrors onResume. Both local receivers are unregistered together, and nulling them makes
        // a repeated onPause a no-op.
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

        // Captured here so that onResume can tell whether the theme changed while the activity was
        // away.
        themeState = ThemeHelper.getThemeResId(this);

        if (adsManager != null) {
            adsManager.onPause();
        }

        if (playerCallbacks != null) {
            playerCallbacks.stopMarquee();
        }

        // super.onPause runs last, after all teardown.
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (adsManager != null) {
            adsManager.onDestroy();
        }

        // The dismiss action registered in onCreate is replaced with null.
        getAdManager().setInterstitialDismissAction(null, "onDestroy");

        app.log.Logger.flushListeners();

        // Image targets still waiting for a load are cancelled under cleanupLock, and the list is
        // emptied.
        synchronized (cleanupLock) {
            if (pendingImageTargets.size() > 0) {
                ImageLoader loader = ImageLoader.get(this);
                for (Target pit : pendingImageTargets) {
                    loader.cancelTarget(pit);
                }
                pendingImageTargets.clear();
            }
        }

        if (fragmentLifecycleLogger != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleLogger);
            fragmentLifecycleLogger = null;
        }

        if (installReferrerClient != null) {
            // endConnection failures are logged at INFO, and the field is set to null either way.
            try {
                installReferrerClient.endConnection();
            } catch (Exception ex) {
                Logger.logError(ex, Severity.INFO);
            }
            installReferrerClient = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is offered first to the top fragment of the container chosen by the bottom bar.
        // Next, one pushed entry is popped and the new top (or the root) is logged. With nothing
        // pushed, the root gets its own chance. A non-home tab then returns to home.
        int containerId = getSelectedTabContainerId();
        Fragment fragment = fragmentController.getTopFragment(containerId);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
            return;
        }

        if (containerId >= 0 && fragmentController.hasEntries(containerId)) {
            fragmentController.popBackStack(containerId, false);
            fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
            if (fragment != null) {
                app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseFragment) fragment).getScreenName(), this));
            }
        } else {
            fragment = getSelectedFragment();
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
                return;
            }
            if (currentFragmentId != 0) {
                setBottomNavSelection(NavItemIds.navItem1);
                selectTabIndex(0, false);
                return;
            }
            // On the home tab, while playing, the task moves to the back and playback continues.
            // When not playing, premium users also move to the back, others finish, and the player
            // service is stopped in both cases.
            if (getPlayerManager().isPlaying()) {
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
        // Pops one entry from the selected tab. Unlike back, it does nothing when the stack is
        // empty and never asks the fragment first.
        int containerId = getSelectedTabContainerId();
        if (containerId >= 0 && fragmentController.hasEntries(containerId)) {
            fragmentController.popBackStack(containerId, false);
            Fragment fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
            if (fragment != null) {
                app.log.Logger.dispatchMessage(new ScreenViewEvent(((BaseFragment) fragment).getScreenName(), this));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is consumed here without action.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectTabDefault(int defaultPos) {
        selectTab(defaultPos, true);
    }

    public void selectTab(int defaultPos, final boolean animate) {
        openHomeTab(defaultPos, animate, true);
    }

    public void openHomeTab(int defaultPos, final boolean animate, boolean replace) {
        // Removes every HomeExploreFragment from the stacks and pushes a new one onto the current
        // tab's container. The index argument is passed along but not used.
        fragmentController.clearAll(HomeExploreFragment.class);

        BaseFragment fragment = new HomeExploreFragment();
        if (!animate) {
            fragment.withoutAnimation();
        }

        showFragment(null, fragment, replace);
    }

    public void openTabById(int id) {
        // Ids 1, 4, 5, 7 and 8 push a list screen onto the current tab unless the same class is
        // already on top, removing older copies first so only one remains. 2 opens the sleep
        // timer, 3 the equalizer, 9 settings, 10 home, and 11 the shop. Any other id does nothing.
        switch (id) {
            case 1:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof AlarmsFragment)) {
                    fragmentController.clearAll(AlarmsFragment.class);
                    addFragment(null, new AlarmsFragment());
                }
                break;
            case 2:
                showSleepTimerDialog();
                break;
            case 3:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            case 4:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof RemindersFragment)) {
                    fragmentController.clearAll(RemindersFragment.class);
                    addFragment(null, new RemindersFragment());
                }
                break;
            case 5:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof FavouriteSongsFragment)) {
                    fragmentController.clearAll(FavouriteSongsFragment.class);
                    addFragment(null, new FavouriteSongsFragment());
                }
                break;
            case 7:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof RecentStationsFragment)) {
                    fragmentController.clearAll(RecentStationsFragment.class);
                    addFragment(null, new RecentStationsFragment());
                }
                break;
            case 8:
                if (!(fragmentController.getTopFragment(getCurrentTabContainerId()) instanceof RecentSongsFragment)) {
                    fragmentController.clearAll(RecentSongsFragment.class);
                    addFragment(null, new RecentSongsFragment());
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
        // The selection is set without listeners, and ensureTabFragment then shows tab 3, creating
        // its root if needed. The scroll request goes to the root.
        setBottomNavSelection(NavItemIds.navItem4);
        ensureTabFragment(3);
        Fragment selectedFragment = getSelectedFragment();
        if (selectedFragment instanceof FavouritesFragment) {
            ((FavouritesFragment) selectedFragment).requestScrollToEnd();
        }
    }

    public void showPlayerSettings() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof BasicModernListFragment) {
                ((BasicModernListFragment) fragment).refreshAdapter();
            }
        }
    }

    public void showStartTab() {
        // Empties the home tab's stack completely, then selects and shows tab 0.
        fragmentController.popAll(FrameIds.FRAME_F5, true);
        setBottomNavSelection(NavItemIds.navItem1);
        ensureTabFragment(0);
    }

    public void showLibraryTab() {
        fragmentController.popBackStack(FrameIds.FRAME_F6, true);
        setBottomNavSelection(NavItemIds.navItem4);
        ensureTabFragment(3);
    }

    public void selectTabIndex(int index, boolean reset) {
        // The container comes from fragmentController.getFrameId rather than
        // tabIndexToContainerId. The fragment found is the top pushed one, else the root, else a
        // root created here. newFragment is non-null only in that last case.
        showTabContainer(index);
        int containerId = fragmentController.getFrameId(index);
        Fragment fragment = fragmentController.getTopFragment(containerId);

        if (fragment == null) {
            fragment = fragmentController.getMainFragment(index);
        }

        Fragment newFragment = null;

        if (fragment == null) {
            newFragment = ensureTabFragment(index);
            fragment = fragmentController.getMainFragment(index);
        }

        if (fragment instanceof BaseFragment) {

            // With reset set, only onTabReselected is called. The screen view and the hooks below
            // are skipped.
            if (reset) {
                ((BaseFragment) fragment).onTabReselected();
            } else {

                Fragment targetFragment = null;
                // Example: index 3 with nothing pushed. selectedContainer is FRAME_F6, which has
                // no entries, so targetFragment is the favourites root, because currentFragmentId
                // is already 3.
                int selectedContainer = tabIndexToContainerId(normalizeTabIndex(index));

                if (selectedContainer >= 0 && fragmentController.hasEntries(selectedContainer)) {
                    targetFragment = fragmentController.getTopFragment(selectedContainer);
                    if (targetFragment == null) {
                        targetFragment = getSelectedFragment();
                    }
                } else {
                    targetFragment = getSelectedFragment();
                }

                if (targetFragment instanceof BasicModernListFragment) {
                    ((BasicModernListFragment) targetFragment).onNetworkChanged();
                }

                // إخطار الفراجمنت كمعاد ظهوره إذا لم تكن إعادة إنشاء
                if (newFragment == null && targetFragment instanceof BaseFragment) {
                    BaseFragment targetTabFragment = (BaseFragment) targetFragment;
                    if (targetTabFragment.allowsReload()) {
                        targetTabFragment.onShowHook();
                    }
                }

                if (targetFragment instanceof BaseFragment) {
                    BaseFragment targetTabFragment = (BaseFragment) targetFragment;
                    app.log.Logger.dispatchMessage(new ScreenViewEvent(targetTabFragment.getScreenName(), this));
                    bottomNavigation.post(targetTabFragment::onReadyHook);
                }
            }
        }
    }

    /**
     * إضافة fragment إلى حاوية التبويب الحالي
     *
     * @see #showFragment(BaseFragment, Fragment, boolean)
     */
    public void addFragment(BaseFragment currentFragment, Fragment nextFragment) {
        // Same as showFragment with replace set to true, which also logs the screen view.
        showFragment(currentFragment, nextFragment, true);
    }

    /**
     * @param currentFragment الشاشة الحالية في الحاوية الحالية
     * @param nextFragment الشاشة المراد إضافتها إلى حاوية التبويب الحالي
     *
     * @see #showFragmentInTab(Fragment, int, boolean)
     */
    public void showFragment(BaseFragment currentFragment, Fragment nextFragment, boolean replace) {
        // The leaving fragment is marked to skip its animation: either the one passed in, or the
        // current top of this tab. The new fragment then goes onto the current tab's container.
        // replace only decides whether a screen view is logged.
        if (currentFragment != null) {
            currentFragment.markSkipAnimation();
        } else {
            Fragment fragment = fragmentController.getTopFragment(getCurrentTabContainerId());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).markSkipAnimation();
            }
        }

        showFragmentInTab(nextFragment, getCurrentTabContainerId(), replace);
    }

    public void replaceFragments(int runnerPos, Fragment... list) {
        // At least one fragment is required; an empty list throws ArrayIndexOutOfBoundsException
        // here. Every fragment is pushed, but only the last one's screen view is logged.
        Fragment fragment = list[(list.length - 1)];
        String fragmentName = null;
        if (fragment instanceof BaseFragment) {
            fragmentName = ((BaseFragment) fragment).getScreenName();
        }
        fragmentController.pushAll(runnerPos, list);
        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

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
        if (fragment instanceof BaseFragment) {
            fragmentName = ((BaseFragment) fragment).getScreenName();
        }
        // A screen view is sent only when replace is true and the fragment is a BaseFragment.
        fragmentController.pushAll(containerId, fragment);
        if (replace && fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    public MenuItem addToolbarMenuItem(final Toolbar toolbar, boolean round) {
        // The reset item (id 1024, order 3, always shown) is added only if it is missing, so
        // repeated calls do not duplicate it. The badge is refreshed on every call, and the method
        // returns null.
        if (toolbar.getMenu().findItem(1024) == null) {
            toolbar
                    .getMenu()
                    .add(0, 1024, 3, R.string.toolbar_reset)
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
            menuItem.setIcon(ThemeHelper.getPrimaryTintedDrawable(this, R.drawable.ic_reset_toolbar));

            if (Prefs.get(this).isResetBadgeVisible()) {
                // The badge offset is 3 dp converted to whole pixels. For example, at density
                // 2.75, 3 × 2.75 = 8.25 gives 8 px, applied as -8 on both axes.
                int offset = (int) (getResources().getDisplayMetrics().density * 3.0F);

                // The badge is cached under a tag on the toolbar, so repeated calls reuse one
                // drawable. Attaching it is posted to the toolbar's message queue.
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
                toolbar.post(() -> applyBadgeToItem(shownBadge, toolbar, menuItem));
            } else {
                BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.menu_apply_badge_tag_ID);
                if (badge != null) {
                    // When the flag is off, the cached badge is detached from item 1024 but stays
                    // on the tag, ready to reuse.
                    BadgeUtils.detachBadgeDrawable(badge, toolbar, 1024);
                }
            }
        }
        return menuItem;
    }

    public void openStartScreenAnim(boolean withStation, boolean animate) {
        // Despite the name, this chain ends in openStationListScreen, which pushes the alarms list
        // and the alarm editor.
        openStationListScreen(withStation, animate, true);
    }

    public void openStartScreen(boolean withStation) {
        openStartScreenAnim(withStation, true);
    }

    public void showDiscoverScreen(boolean replace) {
        showDiscoverScreenAnim(true, replace);
    }

    public void showDiscoverScreenAnim(boolean animate, boolean replace) {
        // Does nothing when MusicExploreFragment is already the visible top. Otherwise older
        // copies are cleared from the stacks and a new one is pushed.
        if (!(getVisibleFragment() instanceof MusicExploreFragment)) {
            fragmentController.clearAllMatching(MusicExploreFragment.class, false);
            BaseFragment fragment = new MusicExploreFragment();
            if (!animate) {
                fragment.withoutAnimation();
            }
            showFragment(null, fragment, replace);
        }
    }

    public void openStationWebsiteTab(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final PlayerConfig launchSource, boolean animate, boolean trackScreen) {
        // A null URL is ignored. When station websites are disabled, a toast is shown. The station
        // must be non-null from here on, because its name is read for the event.
        if (url == null) {
            return;
        }

        Prefs sp = Prefs.get(getApplicationContext());
        if (!sp.isStationWebsiteEnabled()) {
            ToastUtils.showToast(getApplicationContext(), R.string.station_website_disabled, false);
            return;
        }

        final AnalyticsEvent event = new AnalyticsEvent("Station Website Open");
        event.putProperty("Station Name", station.name);
        if (station.getCleanUri() != null) {
            event.putProperty("Station URI", station.getCleanUri());
        }

        // التحقق من وجود صفحة موقع مفتوحة
        Fragment fragment = fragmentController.getTopFragment(getCurrentTabContainerId());
        boolean cameFromQueue = false;
        if (fragment instanceof WebViewFragment) {
            WebViewFragment siteFragment = (WebViewFragment) fragment;
            // reuse the open page and only load the new address
            if (!siteFragment.isWebPlayerFragment()
                    && (siteFragment.isWebPlayerFragment() || launchSource == null)) {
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

        // When fragments cannot be committed, nothing opens and only a debug line is written.
        // Otherwise every WebViewFragment is cleared first, and the open is delayed by 500 ms when
        // a page had been on top.
        boolean startNow = canCommitFragments();

        if (startNow) {
            fragmentController.clearAllMatching(WebViewFragment.class, true);
            Runnable openBrowserTask = () -> openStationWebsite(sp, url, launchSource, station, animate, loadAnchor, trackScreen, trackEvent, event);
            if (cameFromQueue) {
                new Handler().postDelayed(openBrowserTask, 500);
            } else {
                openBrowserTask.run();
            }
        } else {
            DebugLog.log("no allowed to commit or finishing");
        }

    }

    private void openStationWebsite(Prefs sp, String url, PlayerConfig launchSource, Station station, boolean animate, int loadAnchor, boolean trackScreen, boolean trackEvent, AnalyticsEvent event) {
        // Browser type 2 pushes an in-app WebViewFragment into loadAnchor's container, or the
        // current tab's when loadAnchor is 0, after emptying the current tab. Type 3 opens a
        // custom tab pinned to the named package and falls back to openUrlInChrome. Type 4 calls
        // openUrlInChrome directly. Any other type opens WebViewActivity. The analytics event is
        // sent afterwards on every path.
        switch (sp.getWebsiteBrowserType()) {
            case 2:
                fragmentController.popAll(getCurrentTabContainerId(), true);
                BaseFragment fragment = WebViewFragment.newInstance(url, false, launchSource, station.browser_user_agent);
                if (!animate) {
                    fragment.withoutAnimation();
                }
                showFragmentInTab(fragment, loadAnchor == 0 ? getCurrentTabContainerId() : loadAnchor, trackScreen);
                break;
            case 3:
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    customTabsIntent.launchUrl(this, Uri.parse(url));
                } catch (Exception ex) {
                    Logger.logError(ex, Severity.WARNING);
                    Exception exception = VariousHelper.openUrlInChrome(this, url);
                    if (exception != null) {
                        Logger.logError(exception, Severity.WARNING);
                    }
                }
                break;
            case 4: {
                Exception exception = VariousHelper.openUrlInChrome(this, url);
                if (exception != null) {
                    Logger.logError(exception, Severity.WARNING);
                }
                break;
            }
            default:
                WebViewActivity.start(this, url);
                break;
        }
        if (trackEvent) {
            app.log.Logger.dispatchMessage(event);
        }
    }

    public int getScreenType() {
        return 2;
    }

    public int getCurrentTabContainerId() {
        // Derived from currentFragmentId, whereas getSelectedTabContainerId below follows the
        // bottom bar. The two can differ between a setBottomNavSelection call and the tab change
        // that follows it.
        return tabIndexToContainerId(currentFragmentId);
    }

    private int getSelectedTabContainerId() {
        int tabIndex;
        // Maps the bar's selected item to a tab index and then to its container. Any unknown item
        // counts as home.
        switch (bottomNavigation.getSelectedItemId()) {
            case NavItemIds.navItem4:
                tabIndex = 3;
                break;
            case NavItemIds.navItem2:
                tabIndex = 1;
                break;
            case NavItemIds.navItem3:
                tabIndex = 2;
                break;
            case NavItemIds.navItem5:
                tabIndex = 4;
                break;
            default:
                tabIndex = 0;
                break;
        }
        return tabIndexToContainerId(tabIndex);
    }

    private int tabIndexToContainerId(int tabIndex) {
        // Keep these mappings in step with tabContainers, tabIndexToMenuId and ensureTabFragment.
        // Index 0 and any unknown index both map to FRAME_F5.
        switch (tabIndex) {
            case 1:
                return FrameIds.FRAME_F0;
            case 2:
                return FrameIds.FRAME_BLOG;
            case 3:
                return FrameIds.FRAME_F6;
            case 4:
                return FrameIds.FRAME_F4;
            default:
                return FrameIds.FRAME_F5;
        }
    }

    public static int tabIndexToMenuId(int tabIndex) {
        switch (tabIndex) {
            case 1:
                return NavItemIds.navItem2;
            case 2:
                return NavItemIds.navItem3;
            case 3:
                return NavItemIds.navItem4;
            case 4:
                return NavItemIds.navItem5;
            default:
                return NavItemIds.navItem1;
        }
    }

    public static int tabIndexFromStored(int storedTabIndex) {
        // Unknown stored values go to 3. For example, 3, 5 and -1 all give the favourites tab.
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

    public static int normalizeTabIndex(int tabIndex) {
        // Unlike tabIndexFromStored, unknown values go to 0 here. For example, -1 and 9 both give
        // home.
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

    /**
     * Do-nothing consumer for the shop action in openTabById. showPurchase does not call it.
     */
    private static void ignoreIndex(int ignored) {

    }

    /**
     * The purchase entry points (push, deep link, section 11) open the shop tab, where the
     * products are sold.
     */
    public void showPurchase(String source, long time, @Nullable IntConsumer callback, @Nullable String payload) {
        Logger.log("showPurchase: source=" + source);
        setBottomNavSelection(NavItemIds.navItem5);
        selectTabIndex(4, false);
    }

    /**
     * The lists' "add" placeholders open the stations to browse: the home (explore) tab.
     */
    public void showStationsBrowser() {
        setBottomNavSelection(NavItemIds.navItem1);
        selectTabIndex(0, false);
    }

    /**
     * The station menu's stop and play actions on the dashboard act on the player directly.
     */
    public void stopPlayback(int reason) {
        getPlayerManager().stopPlayback("dashboard_menu_stop");
    }

    public void startPlayback(boolean userAction) {
        getPlayerManager().playWithSource("dashboard_menu_play");
    }

    /**
     * A pull to refresh on the favourites runs the user's sync with the server.
     */
    public void refreshData(String source) {
        Logger.log("refreshData: source=" + source);
        UserConfigManager.get().executeIfNotInProgress(getApplicationContext(), getQueueManager());
    }

    /**
     * True while this station is the one playing.
     */
    public boolean isStationPlaying(Station station) {
        return station != null && getPlayerManager().isPlaying() && isCurrentStation(station);
    }

    public void showBillingUnavailable(boolean fromPurchase) {
        ToastUtils.showToast(getApplicationContext(), R.string.billing_unavailable, false);
    }

    /**
     * Declining the terms starts the ads without consent, as on the other screens.
     */
    public void handleTermsDeclined() {
        app.ads2.AdsManager.initMobileAds(this, () -> {
        });
    }

    /**
     * A play request stops the idle timer, as a play event does.
     */
    public void onPlayRequested() {
        if (idleRunnable != null) {
            mainHandler.removeCallbacks(idleRunnable);
            idleRunnable = null;
        }
    }

    public void onStationChanged(final Station station, final String uuid) {
        // A AlarmSetupFragment on top of the selected tab shows the station instead of starting
        // playback.
        if (fragmentController.hasEntries(getSelectedTabContainerId())) {
            Fragment visibleFragment = fragmentController.getTopFragment(getSelectedTabContainerId());
            if (visibleFragment instanceof AlarmSetupFragment) {
                trackCurrentScreen();
                ((AlarmSetupFragment) visibleFragment).setStation(station);
            } else {
                playStation(station, uuid);
            }
        } else {
            playStation(station, uuid);
        }
    }

    public void removeFragmentsByClass(final Class<?> aClass) {
        fragmentController.clearAll(aClass);
    }

    public FragmentStackManager getFragmentStackManager() {
        return fragmentController;
    }

    public void replaceCurrentFragment(Fragment nextFragment) {
        // Pops with the flag set to true, then pushes nextFragment onto the same container, both
        // chosen by the bottom bar's selection.
        fragmentController.popBackStack(getSelectedTabContainerId(), true);
        fragmentController.pushAll(getSelectedTabContainerId(), nextFragment);
    }

    @Deprecated
    public void runNow(Runnable runnable) {
        runnable.run();
    }

    public Fragment getCachedFragment() {
        // Returns null until onCreate has built the stack manager. Otherwise it returns the
        // fragment before the top in the current tab's container.
        return fragmentController == null ? null : fragmentController.getPreviousFragment(Integer.valueOf(getCurrentTabContainerId()));
    }

    public Fragment getVisibleFragment() {
        if (fragmentController == null) {
            return null;
        }

        // Only the current tab's top pushed fragment is returned here, never its root.
        // isCurrentFragment falls back to the root when this is null.
        return fragmentController.getTopFragment(getCurrentTabContainerId());
    }

    public void openStationListScreen(boolean withStation, boolean animate, boolean replace) {
        // Older alarm screens are removed from every stack. The list is pushed without animation,
        // then the editor is prefilled with the playing station, or with null when withStation is
        // false.
        removeFragmentsByClass(AlarmSetupFragment.class);
        removeFragmentsByClass(AlarmsFragment.class);
        addFragment(null, new AlarmsFragment().withoutAnimation());
        BaseFragment fragment = AlarmSetupFragment.newInstanceForStation(withStation ? getPlayerManager().getCurrentStation() : null);
        if (!animate) {
            fragment.withoutAnimation();
        }
        showFragment(null, fragment, replace);
    }

    public Fragment getSelectedFragment() {
        // Root of the current tab. Fragments pushed above it are ignored.
        return fragmentController == null ? null : fragmentController.getMainFragment(currentFragmentId);
    }

    public void openStationUrl(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final PlayerConfig launchSource) {
        // openStationUrl fills in animate as true, and the chain ends in openStationWebsiteTab
        // with trackScreen set to true.
        openStationUrlDelayed(url, loadAnchor, station, trackEvent, launchSource, true);
    }

    public void openStationUrlDelayed(final String url, final int loadAnchor, final Station station, final boolean trackEvent, final PlayerConfig launchSource, boolean animate) {
        openStationWebsiteTab(url, loadAnchor, station, trackEvent, launchSource, animate, true);
    }

    private Runnable pendingNavigation;
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    public void scheduleStationUrlOpen(String url, int loadAnchor, Station station, boolean trackEvent, PlayerConfig source) {
        // Debounce: a new call cancels the one still waiting, so only the last of several quick
        // calls runs. Example: calls at 0 ms and 200 ms leave only the second, which runs at 700
        // ms.
        if (pendingNavigation != null) {
            delayHandler.removeCallbacks(pendingNavigation);
        }
        pendingNavigation = () -> openStationUrlNow(url, loadAnchor, station, trackEvent, source);
        delayHandler.postDelayed(pendingNavigation, 500);
    }

    private void openStationUrlNow(String url, int loadAnchor, Station station, boolean trackEvent, PlayerConfig launchSource) {
        openStationUrl(url, loadAnchor, station, trackEvent, launchSource);
    }

    @SuppressLint({"SwitchIntDef", "CommitTransaction"})
    public Fragment ensureTabFragment(int tabId) {
        // Returns null before the stack manager exists. Showing the container also sets
        // currentFragmentId. A root is created only when the tab has none, and only for indexes 0
        // to 4, so the return value is non-null only when a root was created here.
        if (fragmentController == null) {
            return null;
        }

        showTabContainer(tabId);
        Fragment fragment = fragmentController.getMainFragment(tabId);
        Fragment newFragment = null;

        if (fragment == null) {
            switch (tabId) {
                case 0:
                    newFragment = new HomeExploreFragment();
                    break;
                case 1:
                    newFragment = new SearchMainFragment();
                    break;
                case 2:
                    newFragment = new BlogFragment();
                    break;
                case 3:
                    newFragment = new FavouritesFragment();
                    break;
                case 4:
                    newFragment = new PremiumFragment();
                    break;
            }

            if (newFragment != null) {
                fragmentController.setMain(tabId, newFragment);
            }
        }

        // The favourites root is told on every call whether tab 3 is now the one shown.
        Fragment playerTabFragment = fragmentController.getMainFragment(3);
        if (playerTabFragment != null) {
            ((FavouritesFragment) playerTabFragment).onVisibilityChanged(tabId == 3);
        }

        return newFragment;
    }

    private void showTabContainer(int tabId) {
        // tabId must be between 0 and 4, or the array lookup throws. Containers are matched by
        // reference, so exactly one ends up VISIBLE and the rest GONE.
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
        // Listeners are removed while the selection changes, so onTabItemSelected does not run and
        // does not clear HomeExploreFragment or notify fragments. Callers must show the tab
        // themselves, as showPurchase and openSearch do.
        bottomNavigation.setOnItemReselectedListener(null);
        bottomNavigation.setOnItemSelectedListener(null);
        bottomNavigation.setSelectedItemId(menuItemId);
        bottomNavigation.setOnItemReselectedListener(itemReselectedListener);
        bottomNavigation.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Opens the search tab (position 1). The source names the caller for the logs only.
     */
    public void openSearch(String source) {
        logger.debug("openSearch: source=" + source);
        setBottomNavSelection(NavItemIds.navItem2);
        selectTabIndex(1, false);
        // As reselecting the search tab does.
        showSearchUnlessOnTop();
    }

    /** The search screen opens over the search tab unless it is already on top. */
    private void showSearchUnlessOnTop() {
        if (!(getVisibleFragment() instanceof SearchListFragment)) {
            showSearchRadioPopup();
        }
    }

    /**
     * Pops the top fragment of the selected tab; same as the toolbar's back icon.
     */
    public void popFragment() {
        hideCurrentTab();
    }

    public void navigateBack() {
        hideCurrentTab();
    }

    public void closeSearch() {
        hideCurrentTab();
    }

    public void closeMore() {
        hideCurrentTab();
    }

    public Fragment getPreviousFragment() {
        return getCachedFragment();
    }

    public Fragment getCurrentFragment() {
        return getVisibleFragment();
    }

    public void removeFragment(Fragment fragment) {
        fragmentController.removeFragment(getCurrentTabContainerId(), fragment);
    }

    /**
     * True when the fragment is the one shown in the current tab: its top pushed fragment or,
     * with none pushed, its root.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        Fragment top = getVisibleFragment();
        return top != null ? top == fragment : getSelectedFragment() == fragment;
    }

    public boolean isFragmentOnTop(Fragment fragment) {
        return isCurrentFragment(fragment);
    }

    public void hideCurrentTab() {
        // Pops one entry at most. A tab's root is never popped, so with nothing pushed this does
        // nothing.
        int containerId = getSelectedTabContainerId();
        if (containerId >= 0 && fragmentController.hasEntries(containerId)) {
            fragmentController.popBackStack(containerId, false);
        }
    }

    public boolean isSelfUpdateAvailable() {
        // Read into a local before use. The manager is null when app updates are disabled.
        SelfUpdateManager manager = selfUpdateManager;
        return manager != null && manager.isUpdateAvailable();
    }

    public void trackCurrentScreen() {
        // Logs the top pushed fragment's screen, or the root's when nothing is pushed. Nothing is
        // sent when the chosen fragment is not a BaseFragment.
        int containerId = getSelectedTabContainerId();
        boolean hasBackStack = fragmentController.hasEntries(containerId);
        String fragmentName = null;
        if (hasBackStack) {
            Fragment fragment = fragmentController.getTopFragment(containerId);
            if (fragment instanceof BaseFragment) {
                fragmentName = ((BaseFragment) fragment).getScreenName();
            }
        } else {
            Fragment fragment = getSelectedFragment();
            if (fragment instanceof BaseFragment) {
                fragmentName = ((BaseFragment) fragment).getScreenName();
            }
        }
        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // A screen view is sent after every resume. The fragment is chosen the same way as when
        // going back: the top pushed fragment, else the root.
        int containerId = getSelectedTabContainerId();
        Fragment fragment = null;
        if (containerId >= 0 && fragmentController.hasEntries(containerId)) {
            fragment = fragmentController.getTopFragment(containerId);
            if (fragment == null) {
                fragment = getSelectedFragment();
            }
        } else {
            fragment = getSelectedFragment();
        }

        String fragmentName = null;
        if (fragment instanceof BaseFragment) {
            fragmentName = ((BaseFragment) fragment).getScreenName();
        }

        if (fragmentName != null) {
            app.log.Logger.dispatchMessage(new ScreenViewEvent(fragmentName, this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here must match those read in onCreate. bannerAdsVisible is written
        // only when it holds a value, and super runs last.
        outState.putInt("currentFragmentId", currentFragmentId);
        outState.putBoolean("isActivityCreatedOnce", activityCreatedOnce);
        fragmentController.save(outState);
        if (bannerAdsVisible != null) {
            outState.putBoolean("bannerAdsVisible", bannerAdsVisible);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK reads and stores the referrer. Every other code is just logged, so the flag
        // stays unset and the next onCreate tries again. -1 is logged as SERVICE_DISCONNECTED.
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                Logger.log("onInstallReferrerSetupFinished: responseCode=OK");
                final Context context = getApplicationContext();
                try {
                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                    String installReferrer = response.getInstallReferrer();

                    // Storing the flag here ends the per-launch referrer queries started in
                    // onCreate. The connection is closed here on success, otherwise in onDestroy.
                    Prefs.get(context).putString("install_referrer", installReferrer).putBoolean("install_referrer_saved", true);

                    app.log.Logger.logEvent("Referrer", installReferrer);
                    app.log.Logger.logEvent("App Force Flush Settings", "INSTALL_REFERRER");

                    installReferrerClient.endConnection();
                } catch (Exception ex) {
                    // A failed read is logged and the flag is not stored, so the query is repeated
                    // on the next creation.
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
        // lastConfiguration always ends up holding the newest configuration.
        if (lastConfiguration != null) {
            newConfig.diff(lastConfiguration);
        }
        lastConfiguration = newConfig;
    }

    @Override
    public void onDialogDismissed() {

    }

    public void showRewardedInfo() {
        new RewardedAppInfoDialog().show(getSupportFragmentManager(), "rewarded_info");
    }

    public void showSearchRadioPopup() {
        addFragment(null, SearchListFragment.newInstance(null));
    }

    private void stopPlayerService() {
        // The service is asked to stop first and then stopped directly. Errors from stopService
        // are ignored.
        PlayerService.requestStop("cleanupServiceAndProcess");

        try {
            stopService(new Intent(getApplicationContext(), PlayerService.class));
        } catch (Exception ignored) {
        }
    }

    public void startSelfUpdate() {
        if (selfUpdateManager != null) {
            selfUpdateManager.resumeUpdate();
        }
    }

    private void notifyFragmentsSelfUpdate() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).updateToolbarMenu();
            }
        }
    }

    /**
     * Dismisses the popups of every attached BaseFragment. It is called after stack pushes and
     * pops, and when a tab is reselected.
     */
    public void notifyFragmentsPaused() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).dismissPopups();
            }
        }
    }

    private void notifyFragmentsReady() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onBillingReady();
                }
            }
        }
    }

    private void startDbUpgrade() {
        // Opens the upgrade screen with no transition. Request code 1432 is the one
        // onActivityResult checks.
        overridePendingTransition(0, 0);
        startActivityForResult(new Intent(this, DbUpgradeProgress.class), 1432);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the upgrade screen, including a cancel, finishes
        // the dashboard.
        if (requestCode == 1432 && RESULT_OK != resultCode) {
            finish();
        }
    }

    private void checkStationsUpgrade(Prefs sp) {
        // Runs on the executor started in onCreate. Any station needing an upgrade launches the
        // upgrade screen on the main thread. A null or empty list marks the upgrade as done.
        StationRepository stationDao = new StationRepository();
        stationDao.setContext(getApplicationContext());
        ArrayList<String> idsToUpgrade = stationDao.getStationsIdToUpgrade();

        if (idsToUpgrade != null && idsToUpgrade.size() > 0) {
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
        // True only when nothing is pushed on the current tab and the fragment is that tab's root.
        return fragmentController.getTopFragment(getCurrentTabContainerId()) == null && getSelectedFragment() == fragment;
    }

    private void saveRegistrationId(String id, int type) {
        // Type 1 stores an FCM token and type 2 an HCM token. Null ids and any other type are
        // ignored.
        if (id != null) {
            switch (type) {
                case 1:
                    Prefs.get(getApplicationContext()).setFcmToken(id);
                    app.log.Logger.logEvent("Registration ID", id);
                    break;
                case 2:
                    Prefs.get(getApplicationContext()).setHcmToken(id);
                    app.log.Logger.logEvent("Registration ID HCM", id);
                    break;
            }
        }
    }

    @Override
    public void clearFrameCallback() {
        super.clearFrameCallback();

        PerformanceTracer autoTracer = PerformanceTracer.get();
        // Startup Time is closed when this is a cold start. Both startup marks are removed, so a
        // later call finds neither; it still closes the timing if startupTrace is set.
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
        // Services type 1 registers while no FCM token is stored. Type 2 registers unless both
        // tokens are stored. Any other type skips registration. Example: type 2 with only an FCM
        // token registers.
        switch (MobileServices.getServicesType(this)) {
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

        WidgetManager.updateAllWidgets(getApplicationContext(), "DashBoardActivity.onUiReady");
    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void onPopupMessage(PopupWindowConfig config) {
        showPopupMessage(config);
    }

    private void showPopupMessage(PopupWindowConfig config) {
        // Type 1 pushes an in-tab PopupFragment, type 2 opens a dialog and type 3 an activity.
        // Each first clears existing PopupFragments. Other types, a null type and a finishing
        // activity do nothing.
        if (config.type != null && !isFinishing()) {
            switch (config.type) {
                case 1:
                    fragmentController.clearAllMatching(PopupFragment.class, false);
                    addFragment(null, new PopupFragment().withConfig(config));
                    break;
                case 2:
                    fragmentController.clearAllMatching(PopupFragment.class, false);
                    PopupWindowDialog.startWithConfig(this, config);
                    break;
                case 3:
                    fragmentController.clearAllMatching(PopupFragment.class, false);
                    PopupWindowActivity.startWithConfig(this, config);
                    break;
            }
        }
    }

    private void showBluetoothConnectDialog() {
        // The tag check keeps a second copy from stacking up if the delayed post runs more than
        // once.
        if (getSupportFragmentManager().findFragmentByTag("bt_connect_dialog") == null) {
            BluetoothConnectDialog.newInstance().show(getSupportFragmentManager(), "bt_connect_dialog");
        }
    }

    private void onReviewInfoReady(ReviewManager manager, Task<ReviewInfo> request) {
        // A failed request ends silently. On success the review flow is launched, and its
        // completion listener runs whatever the outcome.
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> onRateAppComplete(task));
        }
    }

    private void onRateAppComplete(Task task) {
        // Records the app as rated with a score of 100 and logs it, whatever the review flow's
        // result.
        Prefs preferences = Prefs.get(getApplicationContext());
        preferences.setRated();
        preferences.setUserSelectedRate(100);
        app.log.Logger.logEvent("User Rate", 100);
        app.log.Logger.dispatchMessage(new AnalyticsEvent("Rate App (Google)"));
        app.log.Logger.logEvent("App Force Flush Settings", "RATE_ALREADY_RATED");
    }

    public void logTabSelection(String tabName) {
        // Usage event with type 1, category 6 and the given label.
        UsageStats.builder()
                .setType(1)
                .setCategory(6)
                .setLabel(tabName)
                .build()
                .send(getApplicationContext());
    }

    @Override
    public void onCastSessionFailed(int errorCode, String message, long start, boolean silent) {
        super.onCastSessionFailed(errorCode, message, start, silent);
        // Silent failures are only traced. Otherwise cast buttons are removed; the BaseFragment
        // check comes first, so a fragment matching both types gets only removeCastButton.
        PerformanceTracer.get().trace("performance", "dash.create - cast init error", start);
        if (!silent) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).removeCastButton();
                } else if (fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).removeMediaRouteButton();
                }
            }
        }
    }

    @Override
    public void onCastSessionReady(CastContext castContext, long start) {
        super.onCastSessionReady(castContext, start);
        PerformanceTracer.get().trace("performance", "dash.create - cast init success", start);
        // Cast menus and media routers are refreshed on every attached fragment. The player state
        // is re-read only when a cast session is already running.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).refreshCastMenu();
            } else if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).setupMediaRouter(castContext);
            }
        }
        if (castContext.getSessionManager().getCurrentCastSession() != null) {
            refreshPlayerState();
        }
    }
}
