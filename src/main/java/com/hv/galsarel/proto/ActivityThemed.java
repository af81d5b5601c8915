/*
 * Sets up the theme and status bar before the superclass builds the screen, and recreates the
 * activity on resume when the theme or the dynamic-theme flag differs from the snapshot taken in
 * onPause or restored from saved state. Play requests go through handlePlayerAction. It may show
 * an interstitial and park the start parameters with the player manager, or open a consent window,
 * before playStation, the sleep-timer choice or the bottom context menu start the foreground
 * player. The same base handles the stream-quality dialog through a view model and observer,
 * Spotify login and its result, and screen-view tracking. It also fetches the shared Cast context
 * on one static background executor, retrying on resume only after a failure.
 */
package com.hv.galsarel.proto;

import app.ads.PopupWindowConfig;
import app.ads2.AdsManager;
import app.annotations.ActivityName;
import app.dialog.ChoiceListDialog;
import app.dialogs.AutoOffTimeDialog;
import app.dialogs.BatteryWarningDialog;
import app.dialogs.ListDialogFragment;
import app.dialogs.StationInfoHelper;
import app.fragments2.QueueFragment;
import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.sleep.SleepTimer;
import app.streams.StationStreamsViewModel;
import app.streams.StreamSelection;

import alarms.AlarmSetupFragment;
import alarms.AlarmsFragment;

import ads.AdManager;

import api.RadioApi;

import app.storage.Station;
import app.storage.StationRepository;

import config.AppFlavor;

import consent.CmpManager;

import app.image.ImageLoader;

import logging2.Logger;

import analytics.AnalyticsEvent;

import sync.SyncRequest;

import app.theme.ThemeHelper;

import threading.AsyncHelper;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

import util.log.LogHelper;

import widget.WidgetManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Severity;
import com.google.android.gms.cast.framework.CastContext;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.activities.UserChoiceWindowA;
import com.hv.galsarel.activities.UserChoiceWindowB;
import com.hv.galsarel.activities.settings.SettingsActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.activity.BaseUserChoiceActivity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.prefs.PrefHelper;
import com.hv.galsarel.services.PlayerService;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import events.AppInfoProperty;
import events.ScreenViewEvent;

import org.jetbrains.annotations.NotNull;

import app.remote2.Station.StreamEntry;

@SuppressLint("Registered")
public class ActivityThemed extends ActivityBilling implements ResultListener, SpotifyAuthHost, ChoiceListDialog.OnChoiceListener, ListDialogFragment.OnListItemSelectedListener {

    /**
     * Passed to openLoginActivity; onActivityResult matches it to route the result to
     * handleSpotifyAuthResponse, while the browser login path does not use it.
     */
    public final int SPOTIFY_REQUEST_CODE = 1822;

    private final LogHelper.TagBuilder logger = LogHelper.create("ActivityThemed");

    /**
     * Set true in onStart and in onResume (only when no recreate happens), false in
     * onSaveInstanceState and onDestroy; isActive combines it with isFinishing before dialogs are
     * shown.
     */
    public transient boolean active = true;

    /**
     * Holds the runnable posted to the decor view in onCreate; it nulls itself when it runs, and
     * onDestroy removes it if it is still queued so it cannot run after destruction.
     */
    private Runnable pendingFrameCallback = null;
    /**
     * initCastContext sets 1 on entry, the listeners set 2 or 3, and onResume retries only in
     * state 3, so a pending or successful init is not started twice.
     */
    private int castState = 0; // 0 - uninit, 1 - init, 2 - done, 3 - failed
    /**
     * Theme snapshot compared in onResume: filled from saved state or the current theme in
     * onCreate and refreshed in onPause, so a theme change made on another screen is seen on
     * return.
     */
    private Boolean lastDynamicTheme = null;
    private Integer lastThemeId = null;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. Any
     * result marks the consent as shown; only RESULT_OK counts as acceptance, and a back press or
     * cancel goes to onTermsDeclined.
     */
    private final ActivityResultLauncher<Intent> userChoiceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Prefs prefs = Prefs.getInstance(getApplicationContext());
                prefs.markConsentShown();
                if (result.getResultCode() == RESULT_OK) {
                    onTermsAccepted();
                } else {
                    onTermsDeclined();
                }
            });

    /**
     * When non-null at a successful Spotify login, SpotifyAuthCallback clears it and asks the
     * player service to add the current track, provided a station is current.
     */
    public String pendingSpotifyAction = null;

    /**
     * The dashboard handles declining itself; any other screen still initializes mobile ads, with
     * an empty completion callback.
     */
    public void onTermsDeclined() {
        if (this instanceof DashBoardActivity) {
            ((DashBoardActivity) this).handleTermsDeclined();
        } else {
            AdsManager.initMobileAds(this, () -> {
            });
        }
    }

    /**
     * The dashboard has its own handling; other screens persist the consent choices, mark terms
     * accepted, flush the logger, start ads and refresh widgets here.
     */
    public void onTermsAccepted() {
        if (this instanceof DashBoardActivity) {
            ((DashBoardActivity) this).handleTermsAccepted();
        } else {

            final Prefs prefs = Prefs.getInstance(this);
            // Writes each consent flag back with its current value, passing true as the default
            // for a value that is not stored yet.
            prefs.setSupportCommunication(prefs.isSupportCommunication(true), true);
            prefs.setPersonalizedAds(prefs.isPersonalizedAdsOrDefault(true), true);
            prefs.putBoolean("terms_accepted", true);

            // The app applies the support-communication setting that was just stored, so this must
            // follow the writes above.
            getGalsarelApp().applySupportCommunication(prefs.checkSupportCommunication());

            app.log.Logger.flushListeners();
            app.log.Logger.dispatchEvent(new AppInfoProperty(this));
            app.log.Logger.logEvent("App Force Flush Settings", "ACCEPT_TERMS");

            // Ads are initialized only when they are not disabled and an earlier init has been
            // recorded in prefs.
            if (!isAdsDisabled() && prefs.isAdsInitDone()) {
                AdsManager.initMobileAds(this, () -> {
                });
            }

            // Orientation is unlocked on every API level except 26 (Android 8.0).
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            WidgetManager.updateAllWidgets(getApplicationContext(), "DashBoardActivity.onTermsAccepted");
        }
    }

    /**
     * True only when all four hold: terms accepted, interstitials enabled, not temporarily
     * disabled, and ads not disabled; handlePlayerAction and runIfAllowed skip interstitials
     * otherwise.
     */
    private boolean isOnboardingDone() {
        Prefs prefs = Prefs.getInstance(this);
        return prefs.isTermsAccepted()
                && prefs.isInterstitialAdsEnabled()
                && !prefs.isAdsInterstitialTemporarilyDisabled()
                && !isAdsDisabled();
    }

    private StationStreamsViewModel playerViewModel;
    /**
     * Station whose stream quality is being chosen; set by showStationQuality and by the quality
     * observer, then updated and saved in onListItemSelected.
     */
    private Station pendingStation;
    private List<StreamEntry> qualityObserverStreamsPlaceholderUnused;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The open animation runs only on first creation, not when the activity is recreated from
        // saved state, such as after a theme change.
        if (shouldUseTransition() && savedInstanceState == null) {
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }

        // On recreation the values saved in onSaveInstanceState are used, so onResume compares
        // against the theme the previous instance recorded.
        lastDynamicTheme = savedInstanceState == null ? ThemeHelper.isDynamicTheme(this) : savedInstanceState.getBoolean("lastIsDynamicTheme");
        lastThemeId = savedInstanceState == null ? ThemeHelper.getThemeResId(this) : savedInstanceState.getInt("lastThemeId");

        // Theme and window colors are applied before super.onCreate so that views created there
        // already use them; subclasses can opt out via skipThemeSetup.
        if (!skipThemeSetup()) {

            ThemeHelper.applyActivityTheme(this);

            // Checked in order: dashboard system-UI flags, then a subclass's status-bar colour,
            // then a custom status bar from the theme attribute, else ThemeHelper's status-bar
            // colour.
            if (this instanceof DashBoardActivity) {
                ThemeHelper.applySystemUiFlags(this);
            } else if (usesStatusBarColor()) {
                getWindow().setStatusBarColor(ThemeHelper.getStatusBarColor(this));
            } else if (usesCustomStatusBar()) {
                int[] attrs = {R.attr.theme_primary};
                TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);
                // Falls back to black when the theme does not define theme_primary; the array is
                // recycled right after reading.
                getWindow().setStatusBarColor(typedArray.getColor(0, Color.BLACK));
                typedArray.recycle();
                // Clears only the light-status-bar bit and keeps all other flags, so icons are
                // drawn light over the primary colour.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                int color = ThemeHelper.getStatusBarColor(this);
                getWindow().setStatusBarColor(color);
            }
        }

        // Added to the existing flags whether or not theme setup ran, and after the branches above
        // so it is not lost.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        super.onCreate(savedInstanceState);

        // Volume keys change the music stream while this screen is in front, even with nothing
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        pendingFrameCallback = this::clearFrameCallback;
        getWindow().getDecorView().post(pendingFrameCallback);

        // The view model outlives recreation; if a stream load was still running, the observer is
        // attached again so the quality dialog still opens when results arrive.
        playerViewModel = new ViewModelProvider(this).get(StationStreamsViewModel.class);
        playerViewModel.getLoading().observe(this, loading -> {
        });
        if (playerViewModel.getLoading().getValue() != null
                && playerViewModel.getLoading().getValue()) {

            playerViewModel.getResult().observe(this, qualityObserver = createQualityObserver());
        }

        // Started on every create; the result arrives on the listeners in initCastContext.
        initCastContext("onCreate");
    }

    /**
     * Subclasses may return a name for screen tracking; null makes onResume fall back to the
     * ActivityName annotation.
     */
    @Nullable
    public String getSimpleActivityName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        active = true;
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        // Cleared before super saves state, since dialogs shown after this point could not be
        // committed.
        active = false;

        // Read back in onCreate when the activity is recreated.
        outState.putBoolean("lastIsDynamicTheme", lastDynamicTheme);
        outState.putInt("lastThemeId", lastThemeId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Snapshot taken on every pause so onResume can tell whether another screen changed the
        // theme meanwhile.
        lastDynamicTheme = ThemeHelper.isDynamicTheme(this);
        lastThemeId = ThemeHelper.getThemeResId(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null snapshots count as unchanged, so no recreate is triggered before one has been
        // taken.
        boolean isDynamicThemeChanged = lastDynamicTheme != null && lastDynamicTheme.booleanValue() != ThemeHelper.isDynamicTheme(this);
        boolean isThemeIdChanged = lastThemeId != null && lastThemeId.intValue() != ThemeHelper.getThemeResId(this);

        // Above API 30 any change recreates; on API 30 and lower SettingsActivity is excluded and
        // keeps running with the old theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (isDynamicThemeChanged || isThemeIdChanged) {
                ActivityCompat.recreate(this);
                // Returning early skips tracking, cast retry and service refresh for the instance
                // being replaced.
                return;
            }
        } else {
            if (!(this instanceof SettingsActivity)
                    && (isDynamicThemeChanged || isThemeIdChanged)) {
                ActivityCompat.recreate(this);
                return;
            }
        }

        active = true;

        // The override's name is preferred, then the annotation; a null or empty name sends no
        // screen-view event.
        if (shouldTrackScreen()) {
            String simpleName = getSimpleActivityName();
            if (simpleName == null) {
                ActivityName activityName = this.getClass().getAnnotation(ActivityName.class);
                if (activityName != null)
                    simpleName = activityName.simpleActivityName();
            }

            if (simpleName != null && simpleName.length() > 0) {
                app.log.Logger.dispatchMessage(new ScreenViewEvent(simpleName, this));
            }
        }

        // Retries only after a failure; states 1 and 2 mean init is pending or done.
        if (castState == 3) {
            initCastContext("onResume");
        }

        // Runs against the service only if it exists, letting it update its foreground state
        // whenever a screen returns.
        PlayerService.runOnService(PlayerService::updateForegroundState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing a queued callback keeps it from running on a destroyed activity.
        if (pendingFrameCallback != null) {
            getWindow().getDecorView().removeCallbacks(pendingFrameCallback);
            pendingFrameCallback = null;
        }
        // Drops the reference so dispatchKeyEvent and getCastContext stop using it.
        castContext = null;
        active = false;

        // Checks first so that destroying a screen does not create the image loader just to clear
        // it.
        if (ImageLoader.hasInstance()) {
            ImageLoader.get(this).clearNoAdsReferences();
        }
    }

    public boolean isActive() {
        return active && !isFinishing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The Cast context gets the key event first; when it consumes it, the normal dispatch is
        // skipped.
        return (castContext != null && castContext.onDispatchVolumeKeyEventBeforeJellyBean(event))
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hook only observes volume keys; the event still goes to super so the system adjusts
        // the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            onVolumeKeyPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onVolumeKeyPressed() {
        // optional override
    }

    @Override
    public void refreshPlayerState() {
        // Does nothing when the player service is not running.
        PlayerService playerService = PlayerService.getInstance();
        if (playerService != null)
            playerService.refreshState();
    }

    /**
     * The share chooser about to open must not count as a return to the app (no resume action).
     */
    public void resetPlaybackState() {
        getGalsarelApp().skipNextResume();
    }

    public void showSleepTimerDialog() {
        // A running timer shows the dialog for the active timer; otherwise the list of durations
        // is offered.
        if (SleepTimer.getInstance().isRunning()) {
            if (!isFinishing()) {
                AutoOffTimeDialog.showDialog(getSupportFragmentManager());
            }
        } else {
            if (!isFinishing()) {
                ArrayList<String> items = new ArrayList<>();
                Collections.addAll(items, getResources().getStringArray(com.hv.galsarel.translations.R.array.player_auto_off_names));
                // The first name is dropped from the list, so onChoiceSelected adds 1 to the
                // chosen index to read the matching value.
                items.remove(0);

                ChoiceListDialog.Companion
                        .newInstance(com.hv.galsarel.translations.R.string.player_menu_sleep_timer, items, "SLEEP_TIMER_KEY")
                        .show(getSupportFragmentManager(), "sleep_timer_list");
            }
        }
    }

    @Override
    public void onChoiceSelected(int number, @Nullable String value) {
        // Undoes the dropped first entry: picking the first shown item (index 0) reads values[1].
        number += 1;

        int[] arrayValues = getResources().getIntArray(com.hv.galsarel.translations.R.array.player_auto_off_values);
        // Values are minutes; zero or less turns the timer off in the branch below.
        long minutes = arrayValues[number];
        long seconds = minutes * 60;
        if (seconds > 0) {
            // Uses long arithmetic since minutes is long: 30 minutes gives 1800 seconds and
            // 1,800,000 ms without int overflow.
            SleepTimer.getInstance().start(minutes * 60 * 1000);

            // Setting a timer while stopped also starts the current station, provided it has a
            // uri.
            if (!getPlayerManager().isPlaying()) {
                Station station = getPlayerManager().getCurrentStation();
                if (station != null && station.uri != null) {
                    PlayerAction playerAction = PlayerAction
                            .create("sleeptimer")
                            .setAction(PlayerAction.ACTION_SLEEP_TIMER)
                            .setSleepTimer((int) seconds)
                            .build();

                    // A false result means an interstitial was shown and the start parked with the
                    // player manager, so nothing is started here.
                    if (handlePlayerAction(playerAction)) {
                        StationStartParams stationStartParams = new StationStartParams.Builder()
                                .setSource("sleeptimer")
                                .setSleepTimer((int) seconds)
                                .setStation(station)
                                .build();

                        ServiceUtil.startPlayerForeground(getApplicationContext(), stationStartParams);
                    }
                }
            }
        } else {
            SleepTimer.getInstance().stop();
        }

        // Logs the chosen minutes, e.g. "30 min", or "Off" when the timer was stopped.
        app.log.Logger.dispatchMessage(
                new AnalyticsEvent("Sleep Timer Started")
                        .putProperty("Time", seconds > 0 ? arrayValues[number] + " min" : "Off"));
    }

    /**
     * Runs one context-menu action by numeric code; codes not in the switch do nothing. Extras may
     * ask for a delay, in which case the action is posted to the main looper.
     */
    public void handleBottomContextAction(final Station station, final int action, @NonNull Bundle extras) {
        boolean delayed = extras.getBoolean("AppBottomContextMenuDelayed");
        // In milliseconds; getInt returns 0 when the extra is missing.
        int delay = extras.getInt("AppBottomContextMenuDelayedTime");

        Runnable runnable = () -> {
            switch (action) {
                case 1:
                    if (this instanceof DashBoardActivity) {
                        DashBoardActivity activity = (DashBoardActivity) this;
                        Fragment currentFragment = activity.getCurrentFragment();
                        if (currentFragment instanceof QueueFragment) {
                            ((QueueFragment) currentFragment).dismissMenus();
                        }
                        // The alarm list is pushed first and the setup on top, so going back from
                        // setup lands on the list.
                        AlarmsFragment fragmentAlarm = new AlarmsFragment();
                        activity.addFragment(null, fragmentAlarm);
                        activity.addFragment(fragmentAlarm, AlarmSetupFragment.newInstanceForStation(station));
                    } else if (this instanceof PlayerActivity) {
                        ((PlayerActivity) this).openAlarmSetup();
                    }
                    break;
                case 2:
                    showSleepTimerDialog();
                    break;
                case 4:
                    // Must run before the share chooser opens so returning from it is not treated
                    // as a resume.
                    resetPlaybackState();
                    VariousHelper.shareStation(this, station);
                    break;
                case 5:
                    ReportListActivity.start(this, station);
                    break;
                case 7:
                    startPurchase("player_menu_item", System.currentTimeMillis(), null);
                    break;
                case 8:
                    // Hops to a background thread and back to the UI before checking, so the
                    // dialog opens on a later pass of the UI loop.
                    AsyncHelper.runInBackground(getApplicationContext(), context ->
                            AsyncHelper.runOnUi(context, uiContext -> {
                                // User-added local stations have no selectable streams, so only a
                                // toast is shown.
                                if (station.isUserLocalStation()) {
                                    ToastUtils.showToast(this, com.hv.galsarel.translations.R.string.toast_quality_select_not_available, true);
                                } else {
                                    showStationQuality(station);
                                }
                            }));
                    break;
                case 9:
                    if (this instanceof DashBoardActivity) {
                        DashBoardActivity activity = (DashBoardActivity) this;
                        // Passes true here, while playStation passes false for the same method.
                        activity.openStationUrl(
                                station.url,
                                activity.getCurrentTabContainerId(),
                                station,
                                true,
                                null);
                    } else if (this instanceof PlayerActivity) {
                        ((PlayerActivity) this).openWebsite();
                    }
                    break;
                case 10:
                    if (this instanceof DashBoardActivity) {
                        DashBoardActivity activity = (DashBoardActivity) this;
                        final Fragment currentFragment = activity.getVisibleFragment();
                        if (currentFragment instanceof QueueFragment) {
                            ((QueueFragment) currentFragment).removeCurrentTrack();
                        }
                    }
                    break;
                case 13:
                    if (this instanceof DashBoardActivity) {
                        // The dashboard stops playback directly; the player screen finishes and
                        // passes the stop on as it closes.
                        getPlayerManager().stopPlayback("player_menu");
                    } else if (this instanceof PlayerActivity) {
                        ((PlayerActivity) this).finishWithActionStop();
                    }
                    break;
                case 14:
                    if (this instanceof DashBoardActivity) {
                        getPlayerManager().playWithSource("player_menu");
                    } else if (this instanceof PlayerActivity) {
                        ((PlayerActivity) this).finishWithActionPlay();
                    }
                    break;
                case 15: {
                    PlayerAction playerAction = PlayerAction
                            .create("player_prev")
                            .setAction(PlayerAction.ACTION_PREV)
                            .build();

                    if (handlePlayerAction(playerAction)) {
                        StationStartParams stationStartParams = new StationStartParams.Builder()
                                .setSource("player_prev")
                                .setAction(2)
                                .build();

                        ServiceUtil.startPlayerForeground(getApplicationContext(), stationStartParams);
                    }
                }
                break;
                case 16: {
                    PlayerAction playerAction = PlayerAction
                            .create("player_next")
                            .setAction(PlayerAction.ACTION_NEXT)
                            .build();

                    if (handlePlayerAction(playerAction)) {
                        StationStartParams stationStartParams = new StationStartParams.Builder()
                                .setSource("player_next")
                                .setAction(3)
                                .build();

                        ServiceUtil.startPlayerForeground(getApplicationContext(), stationStartParams);
                    }
                }
                break;
                case 17:
                    // Toggles the player screen: it closes from the player and opens from anywhere
                    // else.
                    if (this instanceof PlayerActivity) {
                        finish();
                    } else {
                        startActivity(new Intent(this, PlayerActivity.class));
                    }
                    break;
                case 18:
                    // Shows the currently playing station, not the station passed to this method.
                    StationInfoHelper.showStationInfo(this, getPlayerManager().getCurrentStation(), true);
                    break;
            }
        };

        // Posting to the main looper runs the action on the UI thread after the delay even when
        // called from elsewhere.
        if (delayed) {
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    /**
     * Streams from the last quality result; position 0 in the dialog stands for the default, so
     * list positions are shifted by one.
     */
    private List<StreamEntry> qualityOptions;

    @Override
    public void onListItemSelected(String key, String selectedItem, int position) {
        // Only the quality dialog's result is handled; a missing station, empty streams or a
        // negative position is ignored.
        if (key.equals("stream_quality_dialog_result")) {
            if (qualityOptions == null || qualityOptions.isEmpty()
                    || position <= -1 || pendingStation == null) {
                return;
            }

            // Bound to the calling thread's looper, so the restart below runs back on this thread
            // from the repository callback.
            final Handler handler = new Handler();
            // Only a player that is loading, buffering, connecting or reconnecting is stopped and
            // later restarted with the new stream; a playing or idle player is left alone.
            final boolean needsRefresh = getPlayerManager().isLoading() || getPlayerManager().isBuffering()
                    || getPlayerManager().isConnecting() || getPlayerManager().isReconnecting();
            if (needsRefresh) {
                getPlayerManager().stopPlayback("player_quality");
            }

            final StreamEntry entry;
            // With 3 streams: position 0 picks stream 0 with its label cleared (the default),
            // position 2 picks stream 1, and position 4 would give index 3, out of range, so it
            // falls back to the default.
            if (position == 0) {
                entry = qualityOptions.get(0);
                entry.label = null;
            } else {
                int newIndex = position - 1;
                if (newIndex <= qualityOptions.size() - 1) {
                    entry = qualityOptions.get(newIndex);
                } else {
                    entry = qualityOptions.get(0);
                    entry.label = null;
                }
            }

            // A null label is stored for the default choice; the analytics event below reports it
            // as "Default".
            pendingStation.stream_label = entry.label;
            pendingStation.stream_bitrate = entry.bitrate;
            pendingStation.stream_format = entry.format;

            StationRepository stationRepository = new StationRepository();
            stationRepository.setContext(getApplicationContext());
            // Only the three stream columns are written; the callback restarts playback if needed
            // and then requests a sync.
            stationRepository.updateStationAsync(pendingStation, new String[]{
                    "stream_label",
                    "stream_bitrate",
                    "stream_format"
            }, stream -> {
                if (needsRefresh) {
                    handler.post(() -> {
                        // Stops again before starting, since playback may have begun between the
                        // first stop and the end of the save.
                        getPlayerManager().stopPlayback("player_quality");
                        StationStartParams startParams = new StationStartParams.Builder()
                                .setSource("player_quality")
                                .setStation(pendingStation)
                                .build();
                        ServiceUtil.startPlayerForeground(getPlayerManager().getContext(), startParams);
                    });
                }

                SyncRequest.builder()
                        .setScope(1)
                        .setType(5)
                        .build()
                        .send(getApplicationContext());
            });

            AnalyticsEvent event = new AnalyticsEvent("Bitrate Changed");
            String label = pendingStation.stream_label;
            app.log.Logger.dispatchMessage(event.putProperty("Bitrate Label", label == null ? "Default" : label));
        }
    }

    /**
     * Created once, when a load was running at create time or on the first showStationQuality, and
     * then reused.
     */
    private Observer<StreamSelection> qualityObserver;

    public Observer<StreamSelection> createQualityObserver() {
        // Each result replaces the stream list and station; the dialog opens only when labels
        // exist and the screen is active, and any error from showing it is logged at INFO instead
        // of thrown.
        return (stationQualityData) -> {
            if (stationQualityData != null) {
                qualityOptions = stationQualityData.streams;
                pendingStation = stationQualityData.station;

                if (stationQualityData.streamLabels != null && isActive()) {
                    try {
                        new ListDialogFragment.ListDialogBuilder()
                                .setTitleRes(com.hv.galsarel.translations.R.string.player_choose_quality)
                                .setItems(stationQualityData.streamLabels.toArray(new String[0]))
                                .setSelected(stationQualityData.position)
                                .setResultKey("stream_quality_dialog_result")
                                .setRequestKey("stream_quality_dialog_request")
                                .show(getSupportFragmentManager(), "sel_def_stream");
                    } catch (Exception e) {
                        Logger.logError(e, Severity.INFO);
                    }
                }
            }
        };
    }

    public void clearFrameCallback() {
        pendingFrameCallback = null;
    }

    /**
     * Compares stream uris only: a station with a null uri never matches, and any exception counts
     * as no match.
     */
    public boolean isCurrentStation(@NonNull Station station) {
        Station managerStation = getPlayerManager().getCurrentStation();
        if (managerStation != null) {
            try {
                if (station.uri != null
                        && TextUtils.equals(station.uri, managerStation.uri)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public void startSpotifyLogin() {
        // Flavor type 2 logs in through the browser; every other flavor uses the login activity
        // with SPOTIFY_REQUEST_CODE. Both request an authorization code with the same redirect and
        // scopes.
        if (AppFlavor.getType() == 2) {
            AuthorizationClient.openLoginInBrowser(this,
                    new AuthorizationRequest.Builder(PrefHelper.getSpotifyClientId(), AuthorizationResponse.Type.CODE,
                            "galsarel://callback")
                            .setScopes(new String[]{"playlist-modify-private", "playlist-modify-public", "playlist-read-private",
                                    "user-read-private"})
                            .setShowDialog(true)
                            .build());
            return;
        }
        AuthorizationClient.openLoginActivity(this, SPOTIFY_REQUEST_CODE,
                new AuthorizationRequest.Builder(PrefHelper.getSpotifyClientId(), AuthorizationResponse.Type.CODE,
                        "galsarel://callback")
                        .setScopes(new String[]{"playlist-modify-private", "playlist-modify-public", "playlist-read-private",
                                "user-read-private"})
                        .setShowDialog(true)
                        .build());
    }

    @SuppressLint("RestrictedApi")
    public void handleSpotifyAuthResponse(final AuthorizationResponse response) {

        final Context context = getApplicationContext();

        // A code is exchanged through RadioApi, whose results go to SpotifyAuthCallback; an error
        // shows a toast and is logged; other response types are ignored.
        switch (response.getType()) {
            case CODE:

                String code = response.getCode();
                // A CODE response without a code does nothing.
                if (code != null) {
                    RadioApi.with(context).saveSpotifyAuthToken(context, code, new SpotifyAuthCallback(this, context));
                }
                break;
            case ERROR:
                int messageId = com.hv.galsarel.translations.R.string.player_toast_spotify_auth_error;
                boolean knownError = false;

                if (response.getError() != null) {
                    // Lower-cased first, so matching ignores case; only offline mode changes the
                    // message shown.
                    switch (response.getError().toLowerCase()) {
                        case "access_denied":
                            knownError = true;
                            break;
                        case "authentication_service_unknown_error":
                            knownError = true;
                            break;
                        case "offline_mode_active":
                            messageId = com.hv.galsarel.translations.R.string.player_toast_spotify_offline_mode;
                            knownError = true;
                            break;
                        case "no_internet_connection":
                            knownError = true;
                            break;
                    }
                }

                // Only errors outside the known set are reported to the error logger, at INFO.
                if (!knownError) {
                    Logger.logError(new Exception("Spotify auth error: " + response.getError()), Severity.INFO);
                }

                ToastUtils.showToast(context, messageId, false);
                app.log.Logger.dispatchMessage(new AnalyticsEvent("Spotify Login").putProperty("Success", false));
                break;
        }
    }

    /**
     * Called on the UI thread by SpotifyAuthCallback after a failed exchange or profile check.
     */
    public void onSpotifyAuthError() {
        // override in sub classes
    }

    public void refreshPlayerService() {
        // Does nothing when the player service is not running.
        PlayerService playerService = PlayerService.getInstance();

        if (playerService != null)
            playerService.refreshState();
    }

    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Static, so all screens share one background thread for Cast init.
     */
    private final static ExecutorService CAST_CHECK_EXECUTOR = ThreadUtils.createSingleExecutor("CastCheck");
    public transient CastContext castContext;

    public void onCastSessionFailed(int resultCode, @Nullable String errorMessage, long initTime, boolean method) {
        // override in sub classes
    }

    public void onCastSessionReady(@NonNull CastContext castContext, long initTime) {
        // override in sub classes
    }

    /**
     * The listeners run on later callbacks and report elapsed milliseconds since the request. An
     * exception thrown by the call itself sets state 3 without notifying subclasses, while a
     * failure passed to the listener does call onCastSessionFailed.
     */
    private void initCastContext(String method) {
        castState = 1;

        try {
            long startTime = SystemClock.elapsedRealtime();
            CastContext.getSharedInstance(this, CAST_CHECK_EXECUTOR)
                    .addOnSuccessListener(castContext -> {
                        castState = 2;
                        this.castContext = castContext;
                        onCastSessionReady(castContext, SystemClock.elapsedRealtime() - startTime);
                    })
                    .addOnFailureListener(err -> {
                        castState = 3;
                        onCastSessionFailed(0, err.getMessage(), SystemClock.elapsedRealtime() - startTime, true);
                    });
        } catch (Exception err) {
            castState = 3;
        }
    }

    public boolean usesCustomStatusBar() {
        return false;
    }

    public boolean usesStatusBarColor() {
        return false;
    }

    @Nullable
    public CastContext getCastContext() {
        return castContext;
    }

    /**
     * Created on first use and kept for this activity, so lists in the same screen can share view
     * holders.
     */
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        if (recycledViewPool == null) {
            recycledViewPool = new RecyclerView.RecycledViewPool();
        }
        return recycledViewPool;
    }

    public boolean skipThemeSetup() {
        return false;
    }

    public boolean shouldTrackScreen() {
        return true;
    }

    public boolean shouldUseTransition() {
        return true;
    }

    public boolean isBackgroundRestricted() {
        return VariousHelper.isBackgroundRestricted(getApplicationContext());
    }

    @NonNull
    public ActionDelayGate getActionDelayGate() {
        // Returns the shared instance, so blocking is shared by all screens.
        return ActionDelayGate.Companion.getInstance();
    }

    public void playStation(final Station station, @NonNull final String source) {

        // The gate key includes the source, so repeated taps from the same source are blocked,
        // while taps from different sources are checked separately.
        if (getActionDelayGate().isBlocked("PlayStationFromClick." + source, getApplicationContext())) {
            return;
        }

        // Tapping the station already loaded opens its browser URL on the dashboard and does
        // nothing on other screens.
        if (isCurrentStation(station)) {

            if (this instanceof DashBoardActivity) {
                final DashBoardActivity activity = (DashBoardActivity) this;
                activity.openStationUrl(
                        station.browser_url,
                        activity.getCurrentTabContainerId(),
                        station,
                        false,
                        null);
            }

        } else {

            Prefs prefs = Prefs.getInstance(this);
            // The callback answers asynchronously; on a false status while the dashboard is still
            // active it resets the first-show flag.
            UserPlayStatus.getInstance().fetchPlayStatus(this, (status, firstTime) -> {
                if (!status && this instanceof DashBoardActivity && isActive() && !isFinishing()) {
                    prefs.putBoolean("user_play_status_first_show", false);
                }
            });

            PlayerAction playerAction = PlayerAction.create(source)
                    .setStation(station)
                    .build();

            // The player is started only when handlePlayerAction returns true; on false the start
            // is left pending with the player manager.
            if (handlePlayerAction(playerAction)) {
                final StationStartParams stationStartParams = new StationStartParams.Builder()
                        .setSource(source)
                        .setStation(station)
                        .build();

                ServiceUtil.startPlayerForeground(getApplicationContext(), stationStartParams);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public boolean handlePlayerAction(PlayerAction playerAction) {
        getPlayerManager().setLastSource(playerAction.getRealSource(), true);
        if (this instanceof DashBoardActivity) {
            ((DashBoardActivity) this).onPlayRequested();
        }

        // On API 33 and later the notification permission is requested when it is denied and no
        // rationale is due, which holds before the first request and after the user picks "don't
        // ask again".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED &&
                !shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 3);
        }

        boolean handled = false;

        if (isOnboardingDone()) {

            // interstitial stuff
            if (getAdManager().isInterstitialReady()) {
                getAdManager().showInterstitialAd(this);

                // Codes: 1 plays the current station, 2 previous, 3 next, 4 random; a sleep timer
                // uses 1 plus its duration, and a play action with a station carries the station
                // instead.
                StationStartParams.Builder builder = new StationStartParams.Builder()
                        .setSource(playerAction.getRealSource())
                        .setAfterInterstitial(true);

                switch (playerAction.getAction()) {
                    case PlayerAction.ACTION_PLAY: {
                        Station station = playerAction.getStation();
                        if (station != null) {
                            builder.setStation(station);
                        } else {
                            builder.setAction(1);
                        }
                        break;
                    }
                    case PlayerAction.ACTION_NEXT:
                        builder.setAction(3);
                        break;
                    case PlayerAction.ACTION_PREV:
                        builder.setAction(2);
                        break;
                    case PlayerAction.ACTION_RANDOM:
                        builder.setAction(4);
                        break;
                    case PlayerAction.ACTION_SLEEP_TIMER:
                        builder.setAction(1);
                        builder.setSleepTimer(playerAction.getSleepTimer());
                        break;
                    default:
                        break;
                }

                StationStartParams params = builder.build();
                getPlayerManager().setPendingStart(params);

                return false;

            } else {
                // Without a ready ad one is loaded for a later request; this play continues
                // normally.
                getAdManager().loadInterstitial("pendingPlayAction");
            }
        }

        final CmpManager cmpManager = getGalsarelApp().getCmpManager();
        final Prefs prefs = Prefs.getInstance(this);

        if (cmpManager.isPlayCappingDue()) {
            // The capping flag is cleared before the window opens, so one due cap shows at most
            // one consent screen. Window types other than 3, 2 and 1 leave handled false.
            cmpManager.clearPlayCappingIfDue();

            switch (cmpManager.getPlayCappingType()) {
                case 3: {
                    userChoiceLauncher.launch(
                            new BaseUserChoiceActivity.UserChoiceOptions.UserChoiceOptionsBuilder()
                                    .setCloseButton(prefs.getConsentCappingPlayCloseButton())
                                    .setBackButton(prefs.getConsentCappingPlayBackButton())
                                    .setForceBlock(prefs.getConsentCappingPlayForceBlock())
                                    .build()
                                    .fillIntent(new Intent(this, UserChoiceWindowB.class)));
                    handled = true;
                    break;
                }

                case 2: {
                    userChoiceLauncher.launch(
                            new BaseUserChoiceActivity.UserChoiceOptions.UserChoiceOptionsBuilder()
                                    .setCloseButton(prefs.getConsentCappingPlayCloseButton())
                                    .setBackButton(prefs.getConsentCappingPlayBackButton())
                                    .setForceBlock(prefs.getConsentCappingPlayForceBlock())
                                    .build()
                                    .fillIntent(new Intent(this, UserChoiceWindowA.class)));
                    handled = true;
                    break;
                }

                case 1: {
                    cmpManager.showPrivacyOptions(
                            this,
                            this::onTermsAccepted
                    );
                    handled = true;
                    break;
                }
            }
        }

        // The battery warning is offered only when no consent screen was opened and it has not
        // been shown before.
        if (!handled && !Prefs.getInstance(getApplicationContext()).isBgRestrictedDisplayed()) {
            showBackgroundRestrictedInfo();
        }

        // Records on the CMP manager whether this request opened a consent screen.
        getGalsarelApp().getCmpManager().setPending(handled);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        if (shouldUseTransition()) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    /**
     * Nothing changes without a config or animation name. Closing: slide_up exits upward,
     * slide_down slides in with a fade out, anything else fades. Opening: fade, slide_down and
     * scale have their own pair, and unknown names slide up.
     */
    public void applyTransitionAnimation(@Nullable PopupWindowConfig adConfig, boolean closing) {
        if (adConfig == null || adConfig.animation == null) {
            return;
        }

        if (closing) {
            if ("slide_up".equals(adConfig.animation)) {
                this.overridePendingTransition(0, R.anim.popup_slide_up_exit);
            } else if ("slide_down".equals(adConfig.animation)) {
                this.overridePendingTransition(R.anim.popup_slide_up_enter, R.anim.anim_fade_out);
            } else {
                this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        } else {
            switch (adConfig.animation) {
                case "fade":
                    this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                    break;
                case "slide_down":
                    this.overridePendingTransition(R.anim.activity_open_enter_dwon, R.anim.activity_open_exit_down);
                    break;
                case "scale":
                    this.overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_fade_out);
                    break;
                default:
                    this.overridePendingTransition(R.anim.popup_slide_up_enter, R.anim.activity_open_exit);
                    break;
            }
        }
    }

    public void showBackgroundRestrictedInfo() {
        // Skipped while the missing-alarm dialog or this dialog is already showing, when
        // background use is not restricted, or while finishing.
        boolean shouldShow = getSupportFragmentManager().findFragmentByTag("missing_alarm") == null
                && getSupportFragmentManager().findFragmentByTag("bg_restricted_info") == null
                && isBackgroundRestricted()
                && !isFinishing();

        if (shouldShow) {
            BatteryWarningDialog batteryWarningDialog = new BatteryWarningDialog();
            batteryWarningDialog.show(getSupportFragmentManager(), "bg_restricted_info");
            Prefs prefs = Prefs.getInstance(getApplicationContext());
            // Marked so handlePlayerAction does not offer the dialog again.
            prefs.markBgRestrictedDisplayed();
        }
    }

    @Deprecated
    public void onLegacyEvent() {
        // override in sub classes
    }

    public void runIfAllowed(@Nullable Runnable onAllowed, @NonNull String pendingAction) {
        // Try showing ad
        boolean ads_disabled = isAdsDisabled();
        // Negated helper: true whenever any of the ad conditions in isOnboardingDone fails.
        boolean onboardingPending = !isOnboardingDone();
        boolean playing = getPlayerManager().isPlaying();

        boolean okToShow = Prefs.getInstance(this).shouldShowExtraInterstitial(pendingAction, playing);

        // The action runs at once unless ads are enabled, onboarding is done, prefs allow an extra
        // interstitial and one is ready. In that case it is stored as a named pending action for
        // the ad manager and the ad is shown. With a null action nothing runs and no ad is shown.
        if (ads_disabled || onboardingPending) {
            if (onAllowed != null) {
                onAllowed.run();
            }
        } else if (okToShow) {

            if (getAdManager().isInterstitialReady() && onAllowed != null) {

                getAdManager().setPendingAction(new AdManager.NamedRunnable(pendingAction, onAllowed));
                getAdManager().showInterstitialAd(this, "extra");

            } else {

                if (onAllowed != null) {
                    onAllowed.run();
                }
            }

        } else {
            if (onAllowed != null) {
                onAllowed.run();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super still handles every result; only the Spotify request code is handled here as well.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SPOTIFY_REQUEST_CODE) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            handleSpotifyAuthResponse(response);
        }
    }

    public void showStationQuality(Station station) {
        // Does nothing before onCreate has set the view model; otherwise the observer is attached
        // once and the station is recorded before loading, so results apply to it.
        if (playerViewModel != null) {
            if (qualityObserver == null) {
                playerViewModel.getResult().observe(this, qualityObserver = createQualityObserver());
            }

            pendingStation = station;

            playerViewModel.loadStreams(station);
        }
    }

    /**
     * The start options the screen was opened with; none are received in this build.
     */
    @Nullable
    public startup.StartupConfig getStartupConfig() {
        return null;
    }

    public void trackLaunchEvent(@NonNull String name, long time) {
        performance.PerformanceTracer.get().mark("performance", name + " " + time);
    }

    /**
     * Fragment transactions are allowed only while the state is not saved.
     */
    public boolean canCommitFragments() {
        // Also false while finishing, so callers skip transactions on a closing screen.
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    public com.hv.galsarel.GalsarelApp getGalsarelApp() {
        // Assumes the application object is a GalsarelApp; the cast fails otherwise.
        return (com.hv.galsarel.GalsarelApp) getApplication();
    }

    public ads.AdManager getAdManager() {
        return getGalsarelApp().getAdManager();
    }

    public com.hv.galsarel.managers.queue.QueueManager getQueueManager() {
        return ((com.hv.galsarel.GalsarelApp) getApplication()).getQueueManager();
    }

    /**
     * Called when the purchase state is known and when it changes; override in sub classes.
     */
    public void onBillingReady() {
    }

    public void onBillingRefresh() {
    }

    /**
     * True for a screen shown over the lock screen (the alarm alert).
     */
    public boolean isLockScreenActivity() {
        return false;
    }
}
