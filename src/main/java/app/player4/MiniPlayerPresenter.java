/*
 * Drives the dashboard's mini player bar. The constructor finds its views, restores the last saved
 * title and subtitle from preferences, and wires click handlers for play/pause, next, the loader,
 * the context menu, the station icon and opening the full player. Player events arrive through
 * onPlayerEvent, while onResume and some events call updateUiFromService, which picks the play,
 * stop or loading look from the player manager's state. Titles are computed in
 * updateTitlesWithMeta and written to the views by a short delayed runnable, only when the title
 * or station name changed. A loader shown after a user action sets skipNextUiUpdate, so the next
 * service update keeps that loader.
 */
package app.player4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActionDelayGate;
import com.hv.galsarel.proto.PlayerAction;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.UserPlayStatus;
import com.hv.galsarel.proto.anim.PlayPauseMiniButton;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.BlinkingRingView;
import com.hv.galsarel.proto.views.ConstantRelativeLayout;
import com.hv.galsarel.services.PlayerService;

import app.player.GalsarelPlayer;

import util.log.LogHelper;

import app.dialog.StationContextMenuFragment;

import app.player3.StationStartParams;
import app.player3.TrackTitle;

import app.theme.ThemeHelper;

import app.storage.Station;

import app.playback.PlayerUtils;

import app.image.ImageLoader;

import app.player3.ServiceUtil;

/**
 * Also receives the user play status callback, used here only to clear a first-show preference
 * flag.
 */
public class MiniPlayerPresenter implements UserPlayStatus.StatusCallback {

    /**
     * One tag ties the context menu shown from the more-actions button to the result listener
     * registered in the constructor and cleared in showContextMenu.
     */
    private static final String CONTEXT_MENU_TAG = "player-ctx-menu";

    private final LogHelper.TagBuilder log = LogHelper.create("MiniPlayerPresenter");

    private final DashBoardActivity activity;
    /**
     * Launcher for the full player screen. Its result carries an action code that triggers
     * dashboard navigation.
     */
    private final ActivityResultLauncher<Intent> activityLauncher;
    private final ConstantRelativeLayout playerContainer;
    private final View playPauseContainer;
    private final RelativeLayout progressContainer;
    private final PlayPauseMiniButton playPauseButton;
    private final ImageView coverImage;
    private final ImageView playIcon;
    private final BlinkingRingView blinkingRing;
    private final TextView titleView;
    private final TextView subtitleView;
    private final View iconView;
    /**
     * Main-thread handler that posts and cancels the delayed title write.
     */
    private final Handler handler;
    /**
     * Last title and station name handed to the views. updateTitlesWithMeta compares new values
     * against them to skip redundant redraws.
     */
    private String currentTitle = null;
    private String currentStationName = null;
    private String lastTag = null;

    // Set when the loading state was shown by a user action; the next service update keeps it once
    private boolean skipNextUiUpdate = false;

    /**
     * Must run after the activity's layout is inflated, because every view is looked up with
     * findViewById on the activity. The launcher is registered here because AndroidX requires
     * activity result launchers to be registered before the activity is started.
     */
    public MiniPlayerPresenter(@NonNull DashBoardActivity activity) {
        handler = new Handler(Looper.getMainLooper());

        this.activity = activity;
        activityLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null && data.hasExtra("action")) {
                    // A value outside 1 to 5 matches no case and the result is ignored.
                    int action = data.getIntExtra("action", 0);
                    // The navigation waits for the player exit animation time minus 100 ms, so it
                    // starts just before that animation ends. For example, a 400 ms animation
                    // gives a 300 ms delay.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        switch (action) {
                            case 1:
                                activity.openSearch("mini_player");
                                break;
                            case 2:
                                activity.openHomeTab(0, true, false);
                                break;
                            case 3:
                                activity.showFavoritesTab();
                                break;
                            case 4:
                                // The website tab opens only while a station is current. With
                                // none, action 4 does nothing.
                                Station st = activity.getPlayerManager().getCurrentStation();
                                if (st != null) {
                                    activity.openStationWebsiteTab(st.url, activity.getCurrentTabContainerId(), st, true, null, true, false);
                                }
                                break;
                            case 5:
                                activity.openStationListScreen(true, true, false);
                                break;
                        }
                    }, activity.getResources().getInteger(R.integer.player_exit_anim_time) - 100);
                }
            }
        });

        playerContainer = activity.findViewById(R.id.playerHandler);
        playPauseContainer = activity.findViewById(R.id.handlerPlayPause);
        progressContainer = activity.findViewById(R.id.progressIconHandler);
        playPauseButton = activity.findViewById(R.id.playerHandlerBtnPlayPause);
        coverImage = activity.findViewById(R.id.coverSmall);
        playIcon = activity.findViewById(R.id.item_current_play_icon);
        blinkingRing = activity.findViewById(R.id.play_icon_bg_circle);
        titleView = activity.findViewById(R.id.playerHandlerTitle);
        subtitleView = activity.findViewById(R.id.playerHandlerSubTitle);
        iconView = activity.findViewById(R.id.handlerIcon);

        // Fills the bar from saved preferences before any service update arrives. A missing key
        // leaves the layout's own text in place.
        Prefs prefs = Prefs.get(activity);
        String lastPlayName = prefs.getString("last_play_name");
        String lastPlaySubname = prefs.getString("last_play_subname");
        if (lastPlayName != null) {
            titleView.setText(lastPlayName);
        }
        if (lastPlaySubname != null) {
            subtitleView.setText(lastPlaySubname);
        }

        ImageViewCompat.setImageTintList(playIcon, ColorStateList.valueOf(ImageLoader.getLogoPlaceholderTint(playIcon.getContext())));

        activity.findViewById(R.id.playerTitlesBox).setOnClickListener(view -> openPlayerActivity());

        View miniPlayerNext = playerContainer.findViewById(R.id.miniPlayerNext);

        ThemeHelper.setRippleBackgrounds(
                miniPlayerNext,
                playerContainer.findViewById(R.id.miniPlayerMoreActions),
                playerContainer.findViewById(R.id.playerHandlerBtnPlayPause),
                playerContainer.findViewById(R.id.progressIconHandlerSquare)
        );

        // Full black mode replaces the container background with the theme's black color.
        if (ThemeHelper.isFullBlackMode(activity)) {
            playerContainer.setBackgroundColor(ThemeHelper.getBlackColor());
        }

        View moreActions = activity.findViewById(R.id.miniPlayerMoreActions);
        // The menu opens only while the activity is active and a station is current. Its result
        // comes back through the listener registered at the end of the constructor.
        moreActions.setOnClickListener(v -> {
            if (activity.isActive()) {
                Station station = activity.getPlayerManager().getCurrentStation();
                if (station != null) {
                    StationContextMenuFragment.newInstance(station, CONTEXT_MENU_TAG, true)
                            .show(activity.getSupportFragmentManager(), "player-context-menu");
                }
            }
        });

        // Opens the station's browser URL. The click is ignored when there is no current station
        // or it has no browser_url.
        iconView.setOnClickListener(v -> {
            Station station = activity.getPlayerManager().getCurrentStation();
            if (station != null) {
                String url = station.browser_url;
                if (url != null) {
                    activity.openStationUrl(url, 0, station, true, null);
                }
            }
        });

        miniPlayerNext.setOnClickListener(v -> {
            // Each button first asks the shared delay gate under its own key and drops the click
            // while the gate reports it blocked.
            ActionDelayGate gate = getFeatureGate();
            if (gate.isBlocked("MiniPlayer.Next", v.getContext())) {
                return;
            }

            // When handlePlayerAction returns true, the service is started in the foreground with
            // source player_next and action 3.
            if (activity.handlePlayerAction(PlayerAction.create("player_next").setAction(PlayerAction.ACTION_NEXT).build())) {
                ServiceUtil.startForeground(activity.getApplicationContext(), new StationStartParams.Builder()
                        .setSource("player_next")
                        .setAction(3)
                        .build()
                );
            } else {
                // When handlePlayerAction returns false, the loader is shown at once and the next
                // service update keeps it.
                showLoadingState("miniPlayerNext");
            }
        });

        // Shared stop-or-play logic. If the manager reports playing or paused, the service gets a
        // stop action, named player_stop for the full player's button and mini_player_stop for any
        // other view. Otherwise, with a current station, playback of that station is requested.
        View.OnClickListener internetListener = v -> {
            Station station = activity.getPlayerManager().getCurrentStation();
            if (activity.getPlayerManager().isPlaying() || activity.getPlayerManager().isPaused()) {
                String actionId = v.getId() == R.id.playerBtnPlayPause
                        ? "player_stop"
                        : "mini_player_stop";
                PlayerService.start(activity, actionId, false);
                activity.refreshPlayerState();
            } else {
                // With no current station, a click in the stopped state does nothing.
                if (station != null) {
                    // The fetched play status comes back through onStatus on this presenter.
                    UserPlayStatus.getInstance().fetchPlayStatus(activity, MiniPlayerPresenter.this);
                    if (activity.handlePlayerAction(PlayerAction.create("player_play")
                            .setStation(station).build())) {
                        ServiceUtil.startForeground(activity, new StationStartParams.Builder()
                                .setSource("player_play")
                                .setStation(station)
                                .build()
                        );
                    } else {
                        // Same rule as for next: a false result shows the loader and arms the
                        // one-time skip.
                        showLoadingState("playPauseOnClick");
                    }
                }
            }
        };

        playPauseButton.setUseCrossFade(false);

        // While paused, the player is stopped if isPauseWaiting reports true and is otherwise
        // resumed at position -1. Every other state falls through to the shared stop-or-play
        // logic.
        playPauseContainer.setOnClickListener(v -> {
            ActionDelayGate gate = getFeatureGate();
            if (gate.isBlocked("MiniPlayer.PlayPause", v.getContext())) {
                return;
            }

            if (activity.getPlayerManager().isPaused()) {
                if (activity.getPlayerManager().isPauseWaiting()) {
                    activity.getPlayerManager().stop("mini_player_stop");
                } else {
                    activity.getPlayerManager().resumeAtPosition(-1);
                }
            } else {
                internetListener.onClick(v);
            }
        });

        // The initial icon follows the service singleton: stop when it exists and is playing, play
        // otherwise, including when no service instance exists.
        PlayerService service = PlayerService.getInstance();
        if (service != null && service.isPlaying()) {
            playPauseButton.setCurrentAsStop("PlayerFragment.onCreateView 1");
        } else {
            playPauseButton.setCurrentAsPlay("PlayerFragment.onCreateView 2");
        }

        // A tap on the loader stops playback through the service and refreshes the player state.
        progressContainer.setOnClickListener(v -> {
            ActionDelayGate gate = getFeatureGate();
            if (gate.isBlocked("MiniPlayer.Loader", v.getContext())) {
                return;
            }
            PlayerService.start(activity, "mini_player_stop", false);
            activity.refreshPlayerState();
        });

        // currentStationName starts as null, while updateTitlesWithMeta always computes at least
        // an empty string. TextUtils.equals("", null) is false, so this first call never matches
        // the cache and always schedules a redraw.
        currentTitle = null;
        currentStationName = null;
        updateTitles("onCreateView");
        // Routes context menu results for CONTEXT_MENU_TAG to the activity's bottom context action
        // handler.
        StationContextMenuFragment.setResultListener(activity, (tag, action, station) -> activity.handleBottomContextAction(tag, action, station), CONTEXT_MENU_TAG);
    }

    /**
     * Applies the stopped look: play icon, play descriptions, loader hidden, container enabled.
     * Titles are recomputed only when isCompleted is false. A web player station then gets the web
     * player note written straight into the subtitle.
     */
    private void showPlayState(boolean isCompleted) {
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setEnabled(true);
        playPauseButton.setCurrentAsPlay("updateOnStop=" + isCompleted);
        playPauseButton.setContentDescription(activity.getResources().getString(com.hv.galsarel.translations.R.string.player_toast_long_press_play));
        playPauseContainer.setContentDescription(activity.getResources().getString(com.hv.galsarel.translations.R.string.player_toast_long_press_play));
        progressContainer.setVisibility(View.GONE);
        playPauseContainer.setEnabled(true);
        playPauseContainer.setVisibility(View.VISIBLE);
        updatePlayPauseDescription("updateOnStop");
        if (!isCompleted) {
            updateTitles("updateOnStop");
        }

        Station station = activity.getPlayerManager().getCurrentStation();
        if (station != null && station.name != null) {
            if (station.isWebPlayerStation()) {
                subtitleView.setText(com.hv.galsarel.translations.R.string.player_notify_webplayer);
            }
        }
    }

    /**
     * The container's description is the long-press-play text, or the resume text while the
     * manager reports paused.
     */
    private void updatePlayPauseDescription(@Nullable String where) {

        int userLabel = com.hv.galsarel.translations.R.string.player_toast_long_press_play;

        if (activity.getPlayerManager().isPaused()) {
            userLabel = com.hv.galsarel.translations.R.string.player_notify_resume_desc;
        }

        playPauseContainer.setContentDescription(activity.getString(userLabel));
    }

    /**
     * Runs on the main thread 20 ms after updateTitlesWithMeta schedules it and writes the cached
     * values to the views. Before writing it may replace currentTitle. With no service, it uses
     * the current station's subname, then the saved subname, then the stopped text, moving on
     * whenever the value is empty. A manager error message wins over everything, and without one a
     * reconnecting, non-paused player shows the trying-to-connect text.
     */
    private final Runnable updateTitlesRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {

                if (activity.getPlayerManager().getService() == null) {
                    if(activity.getPlayerManager().getCurrentStation() != null) {
                        currentTitle = activity.getPlayerManager().getCurrentStation().subname;
                    }
                    if (TextUtils.isEmpty(currentTitle)) {
                        currentTitle = Prefs.get(activity).getString("last_play_subname");
                        if (TextUtils.isEmpty(currentTitle)) {
                            currentTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_stopped);
                        }
                    }
                }

                String serviceTitle = activity.getPlayerManager().getErrorMessage();
                if (serviceTitle != null) {
                    currentTitle = serviceTitle;
                } else {
                    if (activity.getPlayerManager().isReconnecting() && !activity.getPlayerManager().isPaused()) {
                        currentTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_trying_connect);
                    }
                }

                subtitleView.setText(currentTitle);
                // An empty station name leaves the title text already on screen.
                if (currentStationName.length() > 0) {
                    titleView.setText(currentStationName);
                }

                // The selected state is set again after every write. stopMarquee clears it.
                subtitleView.setSelected(true);
            }
        }
    };

    /**
     * A null meta makes updateTitlesWithMeta read the manager's current metadata instead.
     */
    private void updateTitles(String where) {
        updateTitlesWithMeta(null, "updateTitles with NULL, tag=" + where);
    }

    /**
     * Computes the subtitle from the player state and stores it with the station name. The views
     * change only through the delayed runnable, and only when either value differs from the
     * previous call.
     */
    @SuppressLint("SetTextI18n")
    private void updateTitlesWithMeta(TrackTitle meta, String where) {

        // These defaults hold when there is no station or it has no name, so the cache comparison
        // still gets values.
        String stationName = "";
        String icyTitle = null;
        boolean hasRing = false;

        final Station station = activity.getPlayerManager().getCurrentStation();
        if (station != null && station.name != null) {

            stationName = station.name;

            if (station.isWebPlayerStation()) {
                icyTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_webplayer);
            }

            // The ring is shown only for stations with a browser URL. Without a named station its
            // visibility is left as it was.
            hasRing = station.browser_url != null;
            blinkingRing.setRingVisibility(hasRing);

        }

        if (hasRing) {
            // The ring blinks, keyed by browser URL plus stream URI, on every update except the
            // constructor's first one and updates coming from onResume.
            if (!where.contains("onCreateView")
                    && !where.contains("updateUiFromService-onResume")) {

                String iconRef = station.browser_url + station.uri;
                blinkingRing.blink(iconRef);
            }
        }

        if (meta == null) {
            meta = activity.getPlayerManager().getCurrentMetadata();
        }

        // Each local takes the value of the manager call on its own line. For example, isPlaying
        // holds isConnecting() and isStopped holds isPlaying(), and the branches below test these
        // locals.
        GalsarelPlayer player = activity.getPlayerManager().getPlayer();
        boolean isPlaying = activity.getPlayerManager().isConnecting();
        boolean isBuffering = activity.getPlayerManager().isBuffering();
        boolean isPaused = activity.getPlayerManager().isPaused();
        boolean isStopped = activity.getPlayerManager().isPlaying();
        boolean isError = activity.getPlayerManager().isReconnecting();
        long pauseTime = activity.getPlayerManager().getPauseTime();

        // Because && binds before ||, this branch runs when the manager is neither connecting nor
        // buffering, or is paused, or is playing. Inside it, a positive pause time wins: 90500 ms
        // becomes formatDuration(90). Next, a playing manager shows the track title, or the
        // playing text when the metadata is null or blank. Last, a paused player object shows the
        // paused text.
        if (!isPlaying && !isBuffering || isPaused || isStopped) {
            if (pauseTime > 0) {
                icyTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_paused_time, PlayerUtils.formatDuration((int) (activity.getPlayerManager().getPauseTime() / 1000)));
            } else if (isStopped) {
                if (meta != null && !meta.isBlank()) {
                    icyTitle = meta.getTitle();
                } else {
                    icyTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_playing);
                }
            } else if (player != null && player.isPaused()) {
                icyTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_paused);
            }
        } else {
            // This branch covers connecting or buffering. The connecting text names the station's
            // display URL when there is one. Any positive buffer progress replaces it: 45 gives
            // the progress text with "45%".
            int progress = activity.getPlayerManager().getBufferProgress();
            if (activity.getPlayerManager().getCurrentStation() != null && activity.getPlayerManager().getCurrentStation().getDisplayUrl() != null) {
                icyTitle = activity.getString(com.hv.galsarel.translations.R.string.station_action_connecting_to, activity.getPlayerManager().getCurrentStation().getDisplayUrl());
            } else {
                icyTitle = activity.getString(com.hv.galsarel.translations.R.string.player_buffering_connecting);
            }
            if (progress > 0) {
                icyTitle = activity.getString(com.hv.galsarel.translations.R.string.player_buffering_progress, progress + "%");
            }
        }

        // A manager error message overrides every title chosen above.
        String serviceTitle = activity.getPlayerManager().getErrorMessage();
        if (serviceTitle != null) {
            icyTitle = serviceTitle;
        }

        // When nothing above set a title, the station subname is used. The saved subname and the
        // stopped text replace it only while that subname is empty.
        if (TextUtils.isEmpty(icyTitle)) {
            if (activity.getPlayerManager().getCurrentStation() != null) {
                icyTitle = activity.getPlayerManager().getCurrentStation().subname;
            }
            if (TextUtils.isEmpty(icyTitle)) {
                icyTitle = Prefs.get(activity).getString("last_play_subname");
                if (TextUtils.isEmpty(icyTitle)) {
                    icyTitle = activity.getResources().getString(com.hv.galsarel.translations.R.string.player_notify_stopped);
                }
            }
        }

        // The caches are updated before the early return, so the next call compares against this
        // result even when nothing is redrawn.
        boolean isSameTitle = TextUtils.equals(icyTitle, currentTitle);
        boolean isSameStation = TextUtils.equals(stationName, currentStationName);

        currentTitle = icyTitle;
        currentStationName = stationName;
        lastTag = where;

        if (isSameTitle && isSameStation) {
            return;
        }

        // Removing any pending runnable before posting merges a burst of changes within 20 ms into
        // one view write.
        handler.removeCallbacks(updateTitlesRunnable);
        handler.postDelayed(updateTitlesRunnable, 20);
    }

    @NonNull
    private ActionDelayGate getFeatureGate() {
        return ActionDelayGate.Companion.getInstance();
    }

    @SuppressLint("SetTextI18n")
    private void resetViews() {
        progressContainer.setVisibility(View.GONE);
        playPauseContainer.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        updatePlayPauseDescription("resetViews");
    }

    private void openPlayerActivity() {
        // Uses the launcher registered in the constructor, so the returned action code is handled
        // there.
        activityLauncher.launch(new Intent(activity, PlayerActivity.class));
    }

    private void showLoadingState(String where) {
        setLoadingState(where, true);
    }

    /**
     * Shows the loader in place of the play/pause container, with the play icon set on the hidden
     * button. Only showLoadingState arms skipNextUiUpdate. The call from updateUiFromService
     * passes false, so reapplying the loader does not arm another skip.
     */
    private void setLoadingState(String where, boolean isFromLoadingState) {
        if (isFromLoadingState) {
            skipNextUiUpdate = true;
        }
        playPauseButton.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        playPauseContainer.setVisibility(View.GONE);
        setStopButtonState(true);
    }

    /**
     * true sets the play icon. false sets the stop icon, hiding the button around the change and
     * then showing it, so a button that was hidden becomes visible.
     */
    private void setStopButtonState(boolean isPlay) {
        if (activity != null) {
            if (isPlay) {
                playPauseButton.setCurrentAsPlay("showStopButtonState");
            } else {
                playPauseButton.setVisibility(View.GONE);
                playPauseButton.setCurrentAsStop("showStopButtonState");
                playPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If a user action armed the skip, the first call clears the flag and reapplies the loading
     * look without reading player state. Otherwise it checks state in this order: paused (stop
     * icon while pause-waiting, play icon otherwise), playing (stop icon), connecting or buffering
     * (loader, container disabled), else play icon and reset views. Descriptions, titles and the
     * cover from the manager's last artwork are refreshed afterwards.
     */
    @SuppressLint("SetTextI18n")
    public synchronized void updateUiFromService(String where) {

        if (skipNextUiUpdate) {
            skipNextUiUpdate = false;
            setLoadingState("updateUiFromService", false);
            return;
        }

        if (activity != null) {

            playPauseContainer.setEnabled(true);
            progressContainer.setVisibility(View.GONE);
            playPauseContainer.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);

            if (activity.getPlayerManager().isPaused()) {
                boolean isWaiting = activity.getPlayerManager().isPauseWaiting();
                setStopButtonState(!isWaiting);
            } else if (activity.getPlayerManager().isPlaying()) {
                setStopButtonState(false);
            } else if (activity.getPlayerManager().isConnecting() || activity.getPlayerManager().isBuffering()) {
                playPauseContainer.setEnabled(false);
                setStopButtonState(false);
                // Setting the stop icon above made the button visible, so it is hidden again here
                // for the loader.
                playPauseButton.setVisibility(View.INVISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                playPauseContainer.setVisibility(View.GONE);
            } else {
                playPauseButton.setCurrentAsPlay("updateUiFromService[" + where + "]");
                resetViews();
            }

            subtitleView.setSelected(true);

            updatePlayPauseDescription(where);

            updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "updateUiFromService-" + where);
            coverImage.setImageBitmap(activity.getPlayerManager().getLastArtwork());
        }
    }

    /**
     * Clears the first-show flag only when this status is not the first show after install and the
     * activity is active and not finishing.
     */
    @Override
    public void onStatus(boolean isFirstShowFromInstall, boolean isNotAvailable) {
        if (activity != null && !isFirstShowFromInstall){
            if (activity.isActive() && !activity.isFinishing()) {
                Prefs prefs = Prefs.get(activity);
                prefs.putBoolean("user_play_status_first_show", false);
            }
        }
    }

    /**
     * Removes the context menu result listener registered in the constructor under
     * CONTEXT_MENU_TAG.
     */
    public void showContextMenu() {
        StationContextMenuFragment.clearResultListener(activity, CONTEXT_MENU_TAG);
    }

    public void stopMarquee() {
        subtitleView.setSelected(false);
    }

    /**
     * Maps player events to view updates. Event types without a case are ignored.
     */
    @SuppressLint("SwitchIntDef")
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.getType()) {
            case PlayerEvent.EVENT_META_CHANGE: {
                Object data = event.getData();
                if (data instanceof TrackTitle) {
                    updateTitlesWithMeta((TrackTitle) data, "EVENT_META_CHANGE");
                }
                break;
            }
            case PlayerEvent.EVENT_ERROR: {
                int error = event.getIntData(0);
                switch (error) {
                    // Error code 19 leaves the bar unchanged. Every other code resets it to the
                    // play state with fresh artwork and titles.
                    case 19:
                        break;
                    default: {
                        coverImage.setImageBitmap(activity.getPlayerManager().getLastArtwork());
                        playPauseContainer.setEnabled(true);
                        playPauseButton.setCurrentAsPlay("EVENT_ERROR");
                        resetViews();
                        updateTitles("EVENT_ERROR");
                    }
                }
                break;
            }
            case PlayerEvent.EVENT_PLAY_DATA: {
                Object data = event.getData();
                if (data instanceof Station) {
                    Station passedStation = (Station) data;
                    // A station without a small logo clears the cover. The updateTitles call below
                    // runs whatever the event data is.
                    if (passedStation.logo_small == null) {
                        coverImage.setImageBitmap(null);
                    }
                    updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "EVENT_PLAY_DATA_TAG");
                }
                updateTitles("EVENT_PLAY_DATA_TAG");
                break;
            }
            case PlayerEvent.EVENT_PAUSE_WAIT_TIME: {
                updateTitles("EVENT_PAUSE_WAIT_TIME");
                break;
            }
            case PlayerEvent.EVENT_PLAYBACK_START: {
                updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "EVENT_PLAYBACK_START");
                progressContainer.setVisibility(View.GONE);
                playPauseContainer.setVisibility(View.VISIBLE);
                playPauseContainer.setEnabled(true);
                playPauseButton.setVisibility(View.VISIBLE);
                setStopButtonState(false);
                updatePlayPauseDescription("EVENT_PLAYBACK_START");
                break;
            }
            case PlayerEvent.EVENT_BUFF_START: {
                // The loader replaces the play/pause container, so a tap now reaches the loader's
                // stop handler.
                progressContainer.setVisibility(View.VISIBLE);
                playPauseContainer.setVisibility(View.GONE);
                playPauseContainer.setEnabled(false);
                playPauseButton.setVisibility(View.INVISIBLE);
                setStopButtonState(false);
                updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "EVENT_BUFF_START");
                updatePlayPauseDescription("EVENT_BUFF_START");
                break;
            }
            case PlayerEvent.EVENT_ARTWORK_LOGO_SMALL: { // cover bitmap changed
                Bitmap bmp = activity.getPlayerManager().getLastArtwork();
                coverImage.setImageBitmap(bmp);
                break;
            }
            case PlayerEvent.EVENT_BUFFERING_PROGRESS: {
                updateTitles("EVENT_BUFFERING_PROGRESS");
                break;
            }
            case PlayerEvent.EVENT_STOP: {
                // A soft stop (extra is Boolean true) keeps the current titles and skips the title
                // refresh in showPlayState. Any other extra, including none, recomputes them.
                boolean eventExtraIsSoft = event.getExtra() instanceof Boolean && (Boolean) event.getExtra();
                if (!eventExtraIsSoft) {
                    updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "EVENT_STOP");
                }
                coverImage.setImageBitmap(activity.getPlayerManager().getLastArtwork());
                showPlayState(eventExtraIsSoft);
                break;
            }
            // Code 57 follows the same steps as EVENT_STOP.
            case 57: { // EVENT_STOP
                boolean eventExtraIsSoft = event.getExtra() instanceof Boolean && (Boolean) event.getExtra();
                if (!eventExtraIsSoft) {
                    updateTitlesWithMeta(activity.getPlayerManager().getCurrentMetadata(), "EVENT_STOP");
                }
                coverImage.setImageBitmap(activity.getPlayerManager().getLastArtwork());
                showPlayState(eventExtraIsSoft);
                break;
            }
            case PlayerEvent.EVENT_PAUSE: {
                // Pause shows the play icon with the container enabled and the loader hidden.
                // Titles are left as they are.
                setStopButtonState(true);
                playPauseButton.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                playPauseContainer.setVisibility(View.VISIBLE);
                playPauseContainer.setEnabled(true);
                updatePlayPauseDescription("EVENT_PAUSE");
                break;
            }
            case PlayerEvent.EVENT_RESUME: {
                // Resume and UI-update events run the full service sync, which first consumes any
                // pending skipNextUiUpdate.
                updateUiFromService("EVENT_RESUME");
                break;
            }
            case PlayerEvent.EVENT_UPDATE_UI: {
                updateUiFromService("EVENT_UPDATE_UI");
                break;
            }
        }
    }

    /**
     * Re-syncs the bar with the player when the host resumes. The titles computed here do not make
     * the ring blink.
     */
    public void onResume() {
        updateUiFromService("onResume");
    }
}
