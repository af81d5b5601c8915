/*
 * Drives the player screen: it turns the shared PlayerManager's playback state, titles, artwork,
 * volume and sleep timer into views, and turns taps back into player commands. Live changes arrive
 * as PlayerEvent objects in onEventMainThread, which is on the SyncEventBus only between onStart
 * and onStop; updateUiFromService rebuilds the whole screen from PlayerManager on resume and on
 * EVENT_UPDATE_UI. Title text is worked out in updateTitles and drawn 20 ms later by titleUpdater,
 * so bursts of events collapse into one redraw. Content observers set up in onAttach and removed
 * in onDetach refresh the station row and song favourites, and a settings observer keeps the
 * volume bar in step. Bitrate data is read on a single background thread and posted back to the
 * main thread.
 */
package com.hv.galsarel.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.bugsnag.android.Severity;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.EqualizerActivity;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.activities.settings.SettingsActivity;
import com.hv.galsarel.data.FavSongsTable;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.anim.PlayPauseButton;
import com.hv.galsarel.proto.views.BlinkingRingView;
import com.hv.galsarel.proto.views.ConstantRelativeLayout;
import com.hv.galsarel.proto.views.CoverSwitcher;
import com.hv.galsarel.proto.views.GradientView;
import com.hv.galsarel.proto.views.SeekBarHv;
import com.hv.galsarel.proto.views.SimpleProgress;
import com.hv.galsarel.proto.views.SquaredHeightLinearLayout;
import com.hv.galsarel.services.PlayerService;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.player3.TrackTitle;

import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.PlayerAction;
import com.hv.galsarel.proto.PlayerCallback;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.SpotifyAuthHost;
import com.hv.galsarel.proto.UserPlayStatus;
import com.hv.galsarel.proto.sync.SyncEventBus;

import app.storage.Station;
import app.storage.StationRepository;

import app.dialog.ChoiceListDialog;
import app.dialog.StationContextMenuFragment;
import app.dialogs.AutoOffTimeDialog;

import app.eventbus.Subscribe;

import app.remote2.Station.PromoConfig;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.log.LogHelper;

import ads.PlayerManager;

import com.hv.galsarel.proto.prefs.Prefs;

import logging2.Logger;

import session.SessionWatcher;

import app.sleep.SleepTimer;
import app.sleep.SleepTimerListener;

import app.theme.ThemeHelper;

import tools.ActionChecks;
import util.VolumeReader;
import app.cover.SafeCast;
import app.cover.SpotifyHelper;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;
import app.cover.VariousHelper;
import app.playback.PlayerUtils;

import analytics.AnalyticsEvent;

/**
 * The fragment is retained across configuration changes (see onCreate), so these fields outlive
 * the views that onCreateView rebuilds. It is the UserPlayStatus callback for onStatus and the
 * SleepTimer listener for onTick and onFinish.
 */
public class PlayerFragment extends Fragment implements UserPlayStatus.StatusCallback, SleepTimerListener {

    /**
     * This and the next two interfaces have no methods; onAttach keeps the host in a field only
     * when it implements them, and onDetach clears it again.
     */
    public interface PlayerCastListener {
    }

    public interface PlayerStateListener {
    }

    public interface PlayerRouteListener {
    }

    /**
     * Cover tag used when there is no artwork, so CoverSwitcher gets a non-null tag for the "no
     * cover" state.
     */
    private final String separatorText = "-";
    /**
     * Request key for the station context menu result, registered in onCreateView and cleared in
     * onDestroyView.
     */
    private final String playerContextTag = "player-ctx-menu";
    /**
     * Used both as the ChoiceListDialog request key in menu item 5 and as the parent fragment
     * manager result key read by onSleepTimerSelected.
     */
    private final String sleepTimerTag = "sleep-timer-menu";

    private TextView titleText;
    private TextView titleTextAlt;
    private MaterialProgressBar loadingProgress;
    private CoverSwitcher coverSwitcher;
    private PlayPauseButton playPauseButton;
    private SimpleProgress progressBar;
    private SeekBarHv seekBar;
    private RelativeLayout searchContainer;
    private RelativeLayout rootLayout;
    private ImageView playerBackground;
    private ImageView favButton;
    private View favTouchArea;
    private ImageView sleepButton;
    private ImageView promoButton;
    private ViewSwitcher switcherView;
    private ImageView randomButton;
    private ImageView contextMenuButton;
    private ImageView favIcon;
    private ImageView repeatIcon;
    private ImageView shuffleIcon;
    private ImageView equalizerButton;
    private ImageView coverArtBlur;
    private ImageView coverArtSmall;
    private ImageView coverArtMain;
    private SquaredHeightLinearLayout coverContainer;
    private ImageView coverImage;
    private SeekBarHv volumeSeekBar;
    private GradientView gradientView;
    private ViewGroup playerRootGroup;
    private View promoOverlay;
    private ImageView volumeIcon;

    private MediaRouteButton mediaRouteButton;
    private ImageView castIcon;
    private ImageView moreIcon;
    private View favGroup;
    private View unfavGroup;
    private TextView subtitleTextAlt;
    private TextView subtitleText;
    private View coverInfoArea;
    private View browserButtonArea;
    private BlinkingRingView blinkingRing;
    private ImageView listIcon;
    private ViewStub mediaRouteStub;

    private ConstantRelativeLayout swipeLayout;
    private ImageView sleepTimerIcon;
    private ImageView closeIcon;
    private View coverDivider;

    private final LogHelper.TagBuilder logger = LogHelper.create("PlayerFragment");
    /**
     * Gets every PlayerEvent passed on at the end of onEventMainThread, after this fragment has
     * handled it; null when the host does not implement PlayerCallback or after onDetach.
     */
    private transient PlayerCallback playerEventHandler;
    private transient FavSongsTable favSongsTable;
    private transient SpotifyHelper.SpotifySearchCallback searchCallback;
    /**
     * Holds the track whose Spotify add stopped at a login request, copied from spotifySearchTrack
     * just before the login flow starts.
     */
    private transient String previousSearchTrack = null;
    private transient PlayerStateListener stateListener;
    private transient PlayerRouteListener routeListener;
    private transient PlayerCastListener castListener;
    private transient SpotifyAuthHost spotifyListener;
    /**
     * Watches the station provider; onChange reloads the current station row and refreshes the
     * heart, bitrate and titles.
     */
    private transient ContentObserver stationObserver;
    /**
     * Watches the favourite-songs provider and re-checks whether the playing song is a favourite.
     */
    private transient ContentObserver favObserver;

    private Station lastStation = null;
    /**
     * Station shown on screen. It is replaced from PlayerManager in updateUiFromService, from
     * EVENT_PLAY_DATA, from updateStation and from the station observer, and may be null before
     * the first of these.
     */
    private Station station = null;
    /**
     * Created in onAttach and nulled in onDetach; fav clicks and loadBitrateIcon depend on it
     * being set.
     */
    private transient StationRepository stationDao = null;
    /**
     * True while the user drags the playback position bar; event 2 and EVENT_MAX_TIME_UPDATE then
     * leave the bar's progress alone so the thumb does not jump under the finger.
     */
    private transient boolean volumeTracking = false;
    /**
     * Created on first use in updateProgressVolume and reused afterwards.
     */
    private transient VolumeReader progressUpdater;
    /**
     * Non-null while a Spotify add is in flight; each outcome callback clears it. Because the
     * fragment is retained, onCreateView uses it to put the spinner back after a rotation.
     */
    private SpotifyHelper.SpotifySearchCallback searchTask;
    /**
     * Track being added to Spotify; saved in onSaveInstanceState and restored in onCreateView.
     */
    private transient String spotifySearchTrack = null;

    /**
     * Null until refreshFeatureFlags reads preferences (defaults false for the first, true for the
     * second). Callers unbox them, so refreshFeatureFlags must run before any read.
     */
    private Boolean lrpEnabled = null;
    private Boolean lrfEnabled = null;

    /**
     * Loaded in onCreateView; the two heart drawables are shared by favIcon and favButton.
     */
    private transient Drawable favOnIcon;
    private transient Drawable favOffIcon;
    private transient Drawable playIcon;
    private transient Drawable pauseIcon;
    /**
     * Whether the playing song is in the favourite-songs table, set only through onFavCallback and
     * shown on favButton.
     */
    private boolean isFavorite = false;
    /**
     * Filled by loadBitrateIcon on the background thread; scheduleBitrateUpdate clears both first
     * so an old station's values are not reused.
     */
    private String bitrate = "";
    private String streamFormat = "";

    /**
     * Toggled by menu item 6, saved across recreation, applied to rootLayout on resume and dropped
     * from the view in onPause while the flag itself keeps its value.
     */
    private transient boolean keepScreenOn = false;

    private transient SessionWatcher mediaSessionHelper;

    private transient boolean resumed = true;

    /**
     * True when favGroup is the visible face and unfavGroup the hidden one; flipped on each
     * accepted click.
     */
    private boolean frontVisible = true;
    /**
     * Non-null while a flip is running, which makes further clicks return early.
     */
    private transient ValueAnimator flipAnimator = null;

    // Flips between the two cover views with a cross-fade
    private final transient View.OnClickListener clickListener = new View.OnClickListener() {
        // The two alphas add up to 1, so at value 0.3 favGroup is 30% opaque and unfavGroup 70%.
        private void applyFlipProgress(ValueAnimator animator) {
            float value = (Float) animator.getAnimatedValue();
            favGroup.setAlpha(value);
            unfavGroup.setAlpha(1.0F - value);
        }

        @Override
        public void onClick(View view) {
            // A tap during the 250 ms cross-fade is dropped instead of starting a second animator
            // over the first.
            if (flipAnimator != null) {
                logger.debug("Skip start new animation, current in progress");
                return;
            }
            // The cover is resized before the flip so both faces use the current page height.
            adjustCoverSize();
            frontVisible = !frontVisible;
            // Going from back to front gives from 0 and to 1, so favGroup fades in while
            // unfavGroup fades out; the reverse flip swaps the bounds.
            float from = frontVisible ? 0.0F : 1.0F;
            float to = frontVisible ? 1.0F : 0.0F;
            favGroup.setAlpha(from);
            unfavGroup.setAlpha(1.0F - from);
            // Both groups must be visible during the fade; onAnimationEnd hides the one that faded
            // out.
            favGroup.setVisibility(View.VISIBLE);
            unfavGroup.setVisibility(View.VISIBLE);
            flipAnimator = ValueAnimator.ofFloat(from, to);
            flipAnimator.setDuration(250L);
            flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimator.addUpdateListener(animator -> applyFlipProgress(animator));
            flipAnimator.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Only a normal end clears flipAnimator and sets the final GONE state, so the
                    // next tap can flip again.
                    if (!cancelled) {
                        flipAnimator = null;
                        if (frontVisible) {
                            favGroup.setVisibility(View.VISIBLE);
                            unfavGroup.setVisibility(View.GONE);
                        } else {
                            favGroup.setVisibility(View.GONE);
                            unfavGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            flipAnimator.start();
        }
    };

    private boolean seekTouching = false;
    private boolean seekBarTracking = false;
    /**
     * Volume refresh driven by any system settings change; it is registered in onStart and removed
     * in onStop.
     */
    private final transient ContentObserver settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // While the user is dragging the volume bar, changes made by the drag itself are
            // ignored so the thumb does not jump; the first change after the finger lifts only
            // clears the tracking flag.
            if (seekBarTracking) {
                if (!seekTouching) {
                    seekBarTracking = false;
                }
            } else {
                // Cast volume is a 0..1 fraction scaled to the bar, so 0.5 on a bar with max 150
                // gives progress 75.
                if (getPlayerManager().isCasting()) {
                    volumeSeekBar.updateProgress((int) (getPlayerManager().getCastPlayer().getVolume() * (double) volumeSeekBar.getMax()), volumeSeekBar.getMax());
                } else if (isAdded() && getActivity() != null) {
                    try {
                        AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        if (manager != null) {
                            int streamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Local volume uses ten bar steps per stream step, so stream level 7
                            // of 15 becomes 70 of 150; the drag listener divides by 10 to go back.
                            volumeSeekBar.updateProgress(streamVolume * 10, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
                        }
                    } catch (Exception ex) {
                        Logger.logError(ex, Severity.WARNING);
                    }
                }
            }
        }
    };

    /**
     * One worker thread, so loadBitrateIcon runs never overlap; onDestroy shuts it down.
     */
    private final transient ExecutorService bitrateExecutor = Executors.newSingleThreadExecutor(
            ThreadUtils.createThreadFactory("BitrateIcon Task"));

    /**
     * Carries results from the bitrate thread back to the main thread, where views may be touched.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a spinner is shown for a start the fragment requested; the next updateUiFromService
     * consumes it and only re-shows the spinner instead of redrawing from the service state of
     * that moment.
     */
    private boolean skipNextUpdate = false;

    private final transient View.OnClickListener stopClickListener = this::onStopClick;

    /**
     * Latest line and station name computed by updateTitles; titleUpdater reads them later on the
     * main thread.
     */
    private transient String displayTitle = null;
    private transient String displaySubtitle = null;
    /**
     * Trigger of the most recent updateTitles call.
     */
    private transient String lastUpdateTag = null;

    /**
     * Runs 20 ms after updateTitles detects a change and applies the stored text to the four title
     * views.
     */
    private final transient Runnable titleUpdater = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                // With no player object the line falls back to the station subname and then to the
                // not-ready text.
                boolean hasStreamMeta = getPlayerManager().getPlayer() != null;
                if (!hasStreamMeta) {
                    if (getPlayerManager().getCurrentStation() != null) {
                        displayTitle = getPlayerManager().getCurrentStation().subname;
                    }
                    if (TextUtils.isEmpty(displayTitle)) {
                        displayTitle = getResources().getString(R.string.player_state_notready);
                    }
                }

                // An error message from the manager wins over everything; otherwise a reconnect
                // that is not paused shows the updating text.
                String overrideTitle = getPlayerManager().getErrorMessage();
                if (overrideTitle != null) {
                    displayTitle = overrideTitle;
                } else {
                    if (getPlayerManager().isReconnecting() && !getPlayerManager().isPaused()) {
                        displayTitle = getResources().getString(R.string.main_updating_title);
                    }
                }

                // The primary title view and the primary subtitle view get the same state line;
                // the alt views get the station name.
                titleText.setText(displayTitle);
                subtitleText.setText(displayTitle);

                // updateTitles stores "" or the station name before it posts this runnable, so
                // displaySubtitle is set here; an empty name falls back to the app name.
                if (displaySubtitle.length() > 0) {
                    titleTextAlt.setText(TextUtils.isEmpty(displaySubtitle) ?
                            getResources().getString(R.string.app_name) : displaySubtitle);
                    subtitleTextAlt.setText(TextUtils.isEmpty(displaySubtitle) ?
                            getResources().getString(R.string.app_name) : displaySubtitle);
                } else {
                    titleTextAlt.setText(getResources().getString(R.string.app_name));
                    subtitleTextAlt.setText(getResources().getString(R.string.app_name));
                }

                // The selected state is what lets a marquee TextView scroll; onPause clears it.
                titleText.setSelected(true);
            }
        }
    };

    /**
     * A dedicated handler, so removeCallbacks in updateTitles cancels only pending title redraws.
     */
    private final transient Handler titleHandler = new Handler(Looper.getMainLooper());

    /**
     * Long-click helper: shows the view's content description as a long toast and returns false,
     * so the long click is not reported as consumed.
     */
    private boolean copyDescriptionToast(View v) {
        CharSequence description = v.getContentDescription();
        if (description != null && description.length() > 0 && isAdded()) {
            ToastUtils.showToast(getActivity().getApplicationContext(), description.toString(), true);
        }
        return false;
    }

    /**
     * Result callback for the station favourite toggle in menu item 1.
     */
    private void showFavStatusToast(boolean fav) {
        if (isAdded() && getActivity() != null) {
            ToastUtils.showToast(getActivity().getApplicationContext(), fav ? R.string.station_options_fav_added : R.string.station_options_fav_removed, false);
        }
    }

    /**
     * Runs when the connectivity check passes for menu item 2 and hands the title to
     * startTrackSearch.
     */
    private void onSearchTrackFound(String query, Context ctx) {
        startTrackSearch(query);
    }

    /**
     * Offline branch for menu item 2; it does nothing and returns false.
     */
    private boolean onSearchTrackNotFound(String query, Context ctx) {
        return false;
    }

    /**
     * Called after a song favourite toggle: toast and heart update only while attached, while the
     * analytics event is sent either way.
     */
    private void onFavSongChanged(String title, String artist, boolean added) {
        if (isAdded() && getActivity() != null) {
            ToastUtils.showToast(
                    getActivity().getApplicationContext(),
                    added ? R.string.fav_song_toggle_added : R.string.fav_song_toggle_removed,
                    false
            );
            onFavCallback(added);
        }
        app.log.Logger.dispatchMessage(new AnalyticsEvent("Favourite Song Action")
                .putProperty("Song Added", added ? 1 : 0)
                .putProperty("Song Title", title)
                .putProperty("Song Artist", artist));
    }

    /**
     * Reached from menu item 4 after the connected and allowed checks; fills station from the
     * manager when none is set yet.
     */
    private void onSpotifyTokenReady(Context ctx) {
        if (station == null) {
            station = getPlayerManager().getCurrentStation();
        }
        showUserLocalStationInfo();
    }

    /**
     * Connected step of menu item 4; runIfAllowed then decides whether onSpotifyTokenReady runs.
     */
    private void openSongFavFlow(Context context) {
        ActionChecks.runIfAllowed(context, this::onSpotifyTokenReady);
    }

    /**
     * The dashboard's station page is the station's website tab; without a website nothing opens.
     */
    private void openStationInDashBoard(Station station, DashBoardActivity dashBoardActivity) {
        dashBoardActivity.openStationUrl(station.browser_url, 0, station, true, null);
    }

    /**
     * Handed to mediaSessionHelper.start; it only asks the manager for its cast player and drops
     * the result.
     */
    private void reloadPlayer() {
        getPlayerManager().getCastPlayer();
    }

    /**
     * Cover info tap: searches YouTube Music for the raw title of the current track, and only when
     * that metadata is non-blank.
     */
    private void onWebsiteClick(View v) {
        TrackTitle metaData = getPlayerManager().getCurrentMetadata();
        if (metaData != null && !metaData.isBlank() && getActivity() != null) {
            VariousHelper.searchYoutubeMusic(getActivity(), metaData.getRawTitle());
        }
    }

    /**
     * Main-thread half of loadBitrateIcon; ignores null and views whose fragment has been
     * detached.
     */
    private void setCoverDrawable(Drawable drawable) {
        if (drawable != null && isAdded()) {
            promoButton.setImageDrawable(drawable);
        }
    }

    /**
     * Posted after a bitrate load; it only redraws favButton from isFavorite.
     */
    private void updateBitrateIcon() {
        updateFavButtonImage("updateBitrateIcon");
    }

    /**
     * Runs on bitrateExecutor. It re-reads the full station row by uri, because the station in
     * memory may lack bitrate and format, and builds the bitrate badge for promoButton.
     */
    private void loadBitrateIcon() {
        try {
            FragmentActivity context = getActivity();
            if (station != null && station.uri != null && context != null && stationDao != null) {
                Station fullStation = stationDao.selectOne("uri", station.uri);
                if (fullStation != null) {
                    bitrate = fullStation.stream_bitrate;
                    streamFormat = fullStation.stream_format;

                    // Bitrate "128" and format "mp3" give the key "128_mp3"; the key is kept as a
                    // view tag so the same pair is not rebuilt on every event.
                    String uniqueBitRegistration = bitrate + "_" + streamFormat;

                    if (!StringUtils.equalsNullSafe(uniqueBitRegistration, (String) promoButton.getTag(R.id.tag_bit_rate_banner))) {
                        promoButton.setTag(R.id.tag_bit_rate_banner, uniqueBitRegistration);
                        final Drawable bitRateDrawable = StationContextMenuFragment.getBitrateIcon(context, bitrate, streamFormat);
                        // The drawable is built here and applied on the main thread.
                        mainHandler.post(() -> setCoverDrawable(bitRateDrawable));
                    }

                    if (isAdded()) {
                        mainHandler.post(this::updateBitrateIcon);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the single worker thread stays available for
            // later loads.
            Logger.logError(e);
        }
    }

    /**
     * While casting, the cast volume owns the bar, so local stream readings are ignored.
     */
    private void updateVolumeFromStream(String tag, int maxStreamVolume, int current) {
        if (!getPlayerManager().isCasting()) {
            volumeSeekBar.updateProgress(current * 10, maxStreamVolume * 10);
        }
    }

    /**
     * Puts position, buffer and spinner back to the idle state and clears the song heart.
     */
    @SuppressLint("SetTextI18n")
    private void resetViews() {
        onFavCallback(false);

        // A zero max leaves the position bar with no range until EVENT_PROGRESS_MAX_UPDATE or
        // updateUiFromService sets a duration.
        seekBar.setProgress(0);
        seekBar.setMax(0);

        // A zero max on progressBar is replaced by 100 so the bar has a range; any existing max is
        // kept.
        if (progressBar.getMax() == 0) {
            progressBar.setMax(100);
        }
        progressBar.setProgress(0);

        loadingProgress.setVisibility(View.GONE);
        randomButton.setEnabled(true);
        updateContentDescriptions("resetViews");
    }

    /**
     * User-local stations only get a toast; other stations open their browser_url in the dashboard
     * when the host is DashBoardActivity.
     */
    private void showUserLocalStationInfo() {
        if (station != null && station.uri != null) {
            if (!isAdded()) return;
            if (station.isUserLocalStation()) {
                ToastUtils.showToast(getActivity(), R.string.player_toast_user_fav_station_download, true);
            } else if (getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).openStationUrl(station.browser_url, 0, station, true, null);
            }
        }
    }

    /**
     * Only changes views; the player itself is started by the host or by the service elsewhere.
     */
    private void startPlayback(String trigger) {
        startPlaybackWithSpinner(trigger, true);
    }

    /**
     * The trigger is not used. showSpinner true arms skipNextUpdate, so the next service refresh
     * keeps this spinner.
     */
    private void startPlaybackWithSpinner(String trigger, boolean showSpinner) {
        if (showSpinner) {
            skipNextUpdate = true;
        }
        loadingProgress.setVisibility(View.VISIBLE);
        setStopButtonState(true);
    }

    private void logPlayerEvent(String trigger) {
    }

    /**
     * Switches the play button to its stop look while the fragment is attached.
     */
    private void setStopButtonState(boolean play) {
        if (isAdded() && getActivity() != null) {
            playPauseButton.setCurrentAsStop("showStopButtonState");
        }
    }

    /**
     * Null unless the host is an ActivityThemed that supplies a cast context.
     */
    private CastContext getActivityCastContext() {
        CastContext castContext = null;
        if (getActivity() instanceof ActivityThemed) {
            castContext = ((ActivityThemed) getActivity()).getCastContext();
        }
        return castContext;
    }

    /**
     * Null means there is no track art: show the station's large logo, or the default cover with
     * CENTER_INSIDE, and hide and disarm the info area. A bitmap shows it and makes the info area
     * open a music search.
     */
    private void updateCoverArt(Bitmap coverImageBitmap) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        if (coverImageBitmap == null) {
            String logo = (getPlayerManager().getCurrentStation() != null) ? getPlayerManager().getCurrentStation().logo_large : null;
            Bitmap logoBitmap = getPlayerManager().getLogoLargeFor(logo);
            if (logoBitmap != null) {
                coverImage.setImageBitmap(logoBitmap);
            } else {
                coverImage.setImageResource(R.drawable.cover_default);
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
            }
            coverInfoArea.setVisibility(View.INVISIBLE);
            coverInfoArea.setOnClickListener(null);
        } else {
            coverImage.setImageBitmap(coverImageBitmap);
            coverInfoArea.setVisibility(View.VISIBLE);
            coverInfoArea.setOnClickListener(v -> onWebsiteClick(v));
        }
        coverImage.setScaleType(scaleType);
    }

    /**
     * Tries in order the billing host's manager, the singleton for the activity, any existing
     * instance, and last the one for titleText's context; that last step needs onCreateView to
     * have run.
     */
    public PlayerManager getPlayerManager() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBilling) {
            return ((ActivityBilling) getActivity()).getPlayerManager();
        }
        if (activity != null) {
            return PlayerManager.getInstance(activity);
        }
        PlayerManager manager = PlayerManager.peekInstance();
        if (manager != null) {
            return manager;
        }
        return PlayerManager.getInstance(titleText.getContext());
    }

    /**
     * Fits the square cover into the measured page height. Landscape example at density 2: page
     * 600, max cover 400, controls 252 gives 600-400-252+16 = -36, so both the bottom layout and
     * the cover become 364. Portrait: page 800 gives 800-224-400-252-32 = -108, so the cover is
     * 292; a non-negative remainder leaves coverSize 0 and the layout untouched.
     */
    private void adjustCoverSize() {
        if (isAdded() && getActivity() != null) {
            int defaultPageSize = rootLayout.getMeasuredHeight();

            int maxFavRound = getResources().getDimensionPixelSize(R.dimen.player_cover_max_height);
            float density = getResources().getDisplayMetrics().density;
            int controllerSize = (int) (126.0F * density);

            int coverSize = 0;
            if (VariousHelper.isLandscape(getActivity())) {
                int remain = defaultPageSize - maxFavRound - controllerSize + (int) (density * 8.0F);
                if (remain < 0) {
                    maxFavRound -= Math.abs(remain);
                }
                ViewGroup bottomView = rootLayout.findViewById(R.id.bottomLinearLayout);
                if (bottomView != null && bottomView.getMeasuredHeight() != maxFavRound) {
                    ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
                    layoutParams.height = maxFavRound;
                    bottomView.setLayoutParams(layoutParams);
                }
                coverSize = maxFavRound;
            } else {
                int remain = defaultPageSize - (int) (112.0F * density) - maxFavRound - controllerSize - (int) (density * 16.0F);
                if (remain < 0) {
                    coverSize = maxFavRound - Math.abs(remain);
                }
            }

            // Only a positive size that differs from the measured height is applied, avoiding a
            // relayout when nothing changed.
            if (coverSize > 0 && coverImage.getMeasuredHeight() != coverSize) {
                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = coverSize;
                layoutParams.height = coverSize;
                coverImage.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The spinner view sends "player_stop"; any other view using this listener sends
     * "mini_player_stop".
     */
    private void onStopClick(final View v) {
        String cmd = (v.getId() == R.id.loadingProgress) ? "player_stop" : "mini_player_stop";
        PlayerService.start(getActivity(), cmd, false);
    }

    /**
     * Clears the previous bitrate and format before queueing the lookup; with no station nothing
     * is queued.
     */
    private void scheduleBitrateUpdate() {
        bitrate = "";
        streamFormat = "";
        if (station != null) {
            bitrateExecutor.execute(this::loadBitrateIcon);
        }
    }

    /**
     * Same as copyDescriptionToast but takes the context from the view; used for the media route
     * button, which may exist before the views are laid out.
     */
    private boolean copyDescriptionOnLongClick(View v) {
        CharSequence desc = v.getContentDescription();
        if (desc != null && desc.length() > 0 && isAdded()) {
            ToastUtils.showToast(v.getContext().getApplicationContext(), desc.toString(), true);
        }
        return false;
    }

    /**
     * Needs an attached fragment, an inflated route button and a cast context; set-up failures are
     * ignored so the player still works without casting.
     */
    private void attachMediaRouter() {
        if (!(isAdded() && mediaRouteButton != null && getActivityCastContext() != null && getActivity() != null)) {
            return;
        }

        try {
            CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mediaRouteButton);
        } catch (Exception ignore) {
        }
    }

    /**
     * When the host accepts the action the service is started in the foreground; when it declines,
     * only the spinner is shown. Without an ActivityThemed host the service is started directly.
     */
    private void onPrevClick(View v) {
        ActivityThemed ctx = null;
        if (getActivity() instanceof ActivityThemed) {
            ctx = (ActivityThemed) getActivity();
        }

        if (ctx != null) {
            if (ctx.handlePlayerAction(PlayerAction.create("player_prev").setAction(3).build())) {
                ServiceUtil.startForeground(ctx.getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_prev").setAction(2).build());
            } else {
                startPlayback("playerJumpBackward");
            }
        } else {
            ServiceUtil.startForeground(v.getContext().getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_prev").setAction(2).build());
        }
    }

    /**
     * The host's station changed: the same update as the station event (13).
     */
    public void updateStation(Station item) {
        // Ignored for null stations or when the fragment is not attached.
        if (item != null && isAdded()) {
            station = item;
            updateTitles(getPlayerManager().getCurrentMetadata(), "updateStation");
            updateFavButtonState();
        }
    }

    /**
     * Station favourite state drives the favIcon image and its spoken description; with no station
     * it shows the off state.
     */
    private void updateFavButtonState() {
        if (station != null) {
            boolean favIcon = station.isFav();
            this.favIcon.setImageDrawable(favIcon ? favOnIcon : favOffIcon);
            this.favIcon.setContentDescription(station.isFav() ? getResources().getString(R.string.player_cd_remove_from_fav) : getResources().getString(R.string.player_cd_add_to_fav));
        } else {
            this.favIcon.setImageDrawable(favOffIcon);
            this.favIcon.setContentDescription(getResources().getString(R.string.player_cd_add_to_fav));
        }
    }

    /**
     * Banner tap: opens the promo URL only when a session and a banner exist and the session's
     * extra data is a PromoConfig; a failure to open is logged at INFO.
     */
    private void onPromoInfoClick(View v) {
        if (getPlayerManager().getSession() != null && getPlayerManager().getStationBanner() != null) {
            Object extra = getPlayerManager().getSession().getExtraData();
            if (extra instanceof PromoConfig && getActivity() != null) {
                PromoConfig info = (PromoConfig) extra;
                Exception e = VariousHelper.openUrlInChrome(getActivity(), info.url);
                if (e != null) {
                    Logger.logError(new Exception("Open Promo Error", e), Severity.INFO);
                }
            }
        }
    }

    /**
     * Reads the two flags once and caches them; callers pass true after a station change or cast
     * disconnect to re-read preferences.
     */
    private void refreshFeatureFlags(boolean forceRefresh) {
        if (forceRefresh || lrpEnabled == null || lrfEnabled == null) {
            Prefs pref = Prefs.get(getPlayerManager().getContext());
            lrpEnabled = pref.getBoolean("features_lrp", false);
            lrfEnabled = pref.getBoolean("features_lrf", true);
        }
    }

    /**
     * Posted from onCreateView so the first volume read happens after the view is attached.
     */
    private void scheduleVolumeUpdate() {
        updateProgressVolume("progressVolume.post");
    }

    /**
     * onStopLoader true means a stop with a loader still pending: the play button and titles keep
     * their state while position, spinner and hearts are reset.
     */
    private void updateUiOnStop(boolean onStopLoader) {
        if (!onStopLoader) {
            playPauseButton.setEnabled(true);
            playPauseButton.setCurrentAsPlay("updateOnStop=" + onStopLoader);
            playPauseButton.setContentDescription(getResources().getString(R.string.player_cd_play));
        }

        seekBar.setProgress(0);
        seekBar.setMax(0);

        if (progressBar.getMax() == 0) {
            progressBar.setMax(100);
        }
        progressBar.setProgress(0);

        loadingProgress.setVisibility(View.GONE);
        randomButton.setEnabled(true);

        updateFavButtonImage("updateOnStop");
        updateContentDescriptions("updateOnStop");
        onFavCallback(false);

        if (!onStopLoader) {
            updateTitlesClear("updateOnStop");
        }

        // Web player stations replace the title with their own label after the reset.
        Station interStation = getPlayerManager().getCurrentStation();
        if (interStation != null && interStation.name != null && interStation.isWebPlayerStation()) {
            titleText.setText(R.string.player_web_player_station);
        }
    }

    /**
     * Any playing or paused state sends a stop; otherwise a start needs a station. fetchPlayStatus
     * reports back through onStatus.
     */
    private void onPlayClick(View view) {
        if (getPlayerManager().isPlaying() || getPlayerManager().isPaused()) {

            String cmd = (view.getId() == R.id.play_button) ? "player_stop" : "mini_player_stop";
            PlayerService.start(getActivity(), cmd, false);

        } else {
            if (station == null) {
                return;
            }

            UserPlayStatus.getInstance().fetchPlayStatus(getActivity(), this);

            if (getActivity() instanceof ActivityThemed) {
                if (((ActivityThemed) getActivity()).handlePlayerAction(PlayerAction.create("player_play").setStation(station).build())) {
                    ServiceUtil.startForeground(getActivity(),
                        new StationStartParams.Builder().setSource("player_play").setStation(station).build());
                } else {
                    startPlayback("playPauseOnClick");
                }
            } else {
                ServiceUtil.startForeground(getActivity(),
                        new StationStartParams.Builder().setSource("player_play").setStation(station).build());
            }
        }
    }

    /**
     * Example mapping: paused gives stop and play, playing gives stop and pause, buffering or
     * connecting gives loading and pause, idle gives play and pause. The second label goes on
     * sleepTimerIcon, which onCreateView wires to onPauseToggleClick.
     */
    private void updateContentDescriptions(String trigger) {
        int playUiStateLabel = R.string.player_cd_stop;
        int pauseToggleLabel = R.string.player_cd_pause;

        if (getPlayerManager().isPaused()) {
            pauseToggleLabel = R.string.player_cd_play;
        } else if (!getPlayerManager().isPlaying()) {
            playUiStateLabel = getPlayerManager().isBuffering() || getPlayerManager().isConnecting() ?
                    R.string.player_cd_loading :
                    R.string.player_cd_play;
        }

        playPauseButton.setContentDescription(getString(playUiStateLabel));
        sleepTimerIcon.setContentDescription(getString(pauseToggleLabel));
    }

    /**
     * Connected branch of the search container tap.
     */
    private void onSearchFoundAction(String query, Context ctx) {
        startTrackSearch(query);
    }

    /**
     * The owner argument is not used; the image follows isFavorite, which tracks the playing song.
     */
    private void updateFavButtonImage(String owner) {
        if (isAdded()) {
            favButton.setImageDrawable(isFavorite ? favOnIcon : favOffIcon);
        }
    }

    /**
     * Offline branch of the search container tap; it does nothing.
     */
    private boolean onSearchNotFoundAction(String query, Context ctx) {
        return false;
    }

    /**
     * Shows the position bars only when both flags are on and the stream is direct, e.g. true,
     * true and direct gives VISIBLE, while a false first flag hides everything; the pause control
     * needs the first flag and a cached direct stream. Visibility is only set when it differs.
     */
    private void updateSearchControls(String tag) {
        refreshFeatureFlags(false);
        boolean seekAvailable = getPlayerManager().isDirectStream();
        boolean pauseAvailable = getPlayerManager().isDirectStreamCached();

        int progressState = (lrpEnabled && lrfEnabled && seekAvailable) ? View.VISIBLE : View.GONE;
        int pauseState = (lrpEnabled && pauseAvailable) ? View.VISIBLE : View.GONE;

        loadingProgress.setOnClickListener(stopClickListener);

        if (sleepTimerIcon.getVisibility() != pauseState) {
            sleepTimerIcon.setVisibility(pauseState);
        }

        if (progressBar.getVisibility() != progressState) {
            progressBar.setVisibility(progressState);
            seekBar.setVisibility(progressState);
        }
    }

    /**
     * With a player and a non-blank title the search runs after a connectivity check; a blank
     * title gives a toast. Without a player it only starts the Spotify login when no token is
     * stored.
     */
    private void onSearchClick(View v) {
        if (getPlayerManager().getPlayer() != null) {
            String song = null;
            TrackTitle m = getPlayerManager().getCurrentMetadata();
            if (m != null && !m.isBlank()) {
                song = m.getRawTitle();
            }
            if (song != null && song.trim().length() != 0) {
                final String query = song;
                ActionChecks.runIfConnectedElse(getActivity().getApplicationContext(), ctx -> onSearchFoundAction(query, ctx), ctx -> onSearchNotFoundAction(query, ctx));
            } else if (isAdded()) {
                ToastUtils.showToast(getActivity().getApplicationContext(), R.string.player_toast_search_notitle, false);
            }
        } else {
            String token = Prefs.get(searchContainer.getContext()).getString("spotify_token");
            if (token == null || token.trim().length() == 0) {
                if (spotifyListener != null) {
                    spotifyListener.startSpotifyLogin();
                }
            }
        }
    }

    /**
     * The tag "1" or "0" caches the drawn state so the drawable is swapped, and its animation
     * restarted, only when the timer starts or stops.
     */
    private void updateSleepTimerIcon() {
        boolean timerActivate = SleepTimer.getInstance().isRunning();

        String state = (String) sleepButton.getTag();
        String newState = (timerActivate) ? "1" : "0";

        if (!TextUtils.equals(state, newState)) {
            try {
                sleepButton.setTag(newState);
                Drawable drawable = ContextCompat.getDrawable(sleepButton.getContext(),
                        (timerActivate) ? R.drawable.ic_timer_active_anim : R.drawable.ic_timer_anim);
                sleepButton.setImageDrawable(drawable);
                if (drawable instanceof AnimationDrawable) {
                    // Posted so the animation starts once the drawable is attached to the view.
                    sleepButton.post(((AnimationDrawable) drawable)::start);
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    @Override
    public void onFinish() {
        updateSleepTimerIcon();
    }

    @Override
    public void onTick(String trigger) {
        updateSleepTimerIcon();
    }

    /**
     * Same host-or-service routing as onPrevClick, with a play-status fetch first.
     */
    private void onRandomClick(View v) {
        UserPlayStatus.getInstance().fetchPlayStatus(getActivity(), this);

        ActivityThemed ctx = null;
        if (getActivity() instanceof ActivityThemed) {
            ctx = (ActivityThemed) getActivity();
        }
        if (ctx != null) {
            if (ctx.handlePlayerAction(PlayerAction.create("player_random").setAction(4).build())) {
                ServiceUtil.startForeground(ctx.getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_random").setAction(4).build());
            } else {
                startPlayback("playerActionRandom");
            }
        } else {
            ServiceUtil.startForeground(v.getContext().getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_random").setAction(4).build());
        }
    }

    /**
     * Null metadata makes updateTitles read the current metadata from the manager.
     */
    private void updateTitlesClear(final String trigger) {
        updateTitles(null, "updateTitles with NULL, tag=" + trigger);
    }

    /**
     * Prefers the manager's current station over the field so the menu matches what is playing.
     */
    private void onContextMenuClick(View v) {
        Station station = getPlayerManager().getCurrentStation();
        if (station == null) {
            station = this.station;
        }
        if (station != null) {
            StationContextMenuFragment.showMenu(PlayerFragment.this,
                    station, "player-context", playerContextTag);
        }
    }

    /**
     * The station name becomes displaySubtitle and a state line becomes displayTitle. Changes are
     * redrawn once by titleUpdater after 20 ms, and unchanged text posts nothing.
     */
    @SuppressLint("SetTextI18n")
    private void updateTitles(TrackTitle streamMeta, final String trigger) {
        Station interStation = getPlayerManager().getCurrentStation();
        boolean interactiveStation;
        String playbackTitle;
        String playbackSubTitle = null;
        if (interStation != null && (playbackTitle = interStation.name) != null) {
            if (interStation.isWebPlayerStation()) {
                playbackSubTitle = getResources().getString(R.string.player_web_player_station);
            }
            interactiveStation = interStation.browser_url != null;
        } else {
            playbackTitle = "";
            interactiveStation = false;
        }

        updateStationButtons();

        // Creation and resume redraws only record the tag; other station changes also blink the
        // ring, and only in PlayerActivity.
        if (interactiveStation) {
            // Blink the info button when the station changes outside of view creation / resume
            if (!(trigger.contains("onCreateView") || trigger.contains("updateUiFromService-onResume"))) {
                String statUrl = interStation.browser_url + interStation.uri;
                if (getActivity() instanceof PlayerActivity) {
                    blinkingRing.blink(statUrl);
                }
            }
            blinkingRing.setLastTag(interStation.browser_url + interStation.uri);
        }

        if (streamMeta == null) {
            streamMeta = getPlayerManager().getCurrentMetadata();
        }

        boolean isBuffering = getPlayerManager().isBuffering();
        boolean isConnecting = getPlayerManager().isConnecting();
        boolean isPaused = getPlayerManager().isPaused();
        boolean isPlaying = getPlayerManager().isPlaying();
        getPlayerManager().isReconnecting();
        long timeout = getPlayerManager().getPauseTime();

        // && binds tighter here, so this reads (not buffering and not connecting) or paused or
        // playing; the else branch is buffering or connecting with no pause and no playback.
        if (!isBuffering && !isConnecting || isPaused || isPlaying) {
            if (timeout > 0L) {
                // The pause time is in milliseconds, so 90000 becomes 90 seconds before
                // formatting.
                String timeoutStr = PlayerUtils.formatDuration((int) (getPlayerManager().getPauseTime() / 1000L));
                playbackSubTitle = getResources().getString(R.string.player_timeout, timeoutStr);
            } else if (isPlaying) {
                if (streamMeta != null && !streamMeta.isBlank()) {
                    playbackSubTitle = streamMeta.getRawTitle();
                } else {
                    playbackSubTitle = getResources().getString(R.string.station_not_stream_name);
                }
            }
        } else {
            // A positive percent such as 42 is shown as "42%"; zero shows the plain buffering
            // text.
            int percent = getPlayerManager().getBufferProgress();
            if (percent > 0) {
                playbackSubTitle = getString(R.string.player_buffering_text_percentage, percent + "%");
            } else {
                playbackSubTitle = getString(R.string.player_buffering_text);
            }
        }

        String overrideTitle = getPlayerManager().getErrorMessage();
        if (overrideTitle != null) {
            playbackSubTitle = overrideTitle;
        }

        // Last fallback: the station subname, then the not-ready text when there is no
        // subname.
        if (TextUtils.isEmpty(playbackSubTitle)) {
            if (getPlayerManager().getCurrentStation() != null) {
                playbackSubTitle = getPlayerManager().getCurrentStation().subname;
            }
            if (TextUtils.isEmpty(playbackSubTitle)) {
                playbackSubTitle = getResources().getString(R.string.player_state_notready);
            }
        }

        // Compared before storing, so repeated identical calls post nothing.
        boolean titleChanged = !TextUtils.equals(playbackSubTitle, displayTitle);
        boolean subTitleChanged = !TextUtils.equals(playbackTitle, displaySubtitle);
        displayTitle = playbackSubTitle;
        displaySubtitle = playbackTitle;

        lastUpdateTag = trigger;

        if (titleChanged || subTitleChanged) {
            // Removing first collapses calls that come within 20 ms of each other into a single
            // redraw.
            titleHandler.removeCallbacks(titleUpdater);
            titleHandler.postDelayed(titleUpdater, 20L);
        }
    }

    /**
     * Only a PlayerActivity host reacts; it finishes with its skip action.
     */
    private void onMoreClick(View v) {
        PlayerActivity ctx = null;
        if (getActivity() instanceof PlayerActivity) {
            ctx = (PlayerActivity) getActivity();
        }
        if (ctx != null) {
            ctx.finishWithActionSkip();
        }
    }

    private void onCloseClick(View v) {
        if (getActivity() instanceof PlayerActivity) {
            getActivity().finish();
        }
    }

    /**
     * Opens the sleep timer flow through menu item 5.
     */
    private void onMenuClick(View v) {
        onMenuItemSelected(5, null);
    }

    private void initViews() {
    }

    /**
     * Last step of the browser button chain; fills station when it is still empty.
     */
    private void onLocalStationReady(Context ctx) {
        if (station == null) {
            station = getPlayerManager().getCurrentStation();
        }
        showUserLocalStationInfo();
    }

    /**
     * The info controls need a large logo. Once a named station is current, they show only when it
     * also has a browser_url, whatever the cover visibility.
     */
    private void updateStationButtons() {
        int interactiveControls = View.GONE;
        if (coverArtMain.getVisibility() == View.VISIBLE && getPlayerManager().getLogoLarge() != null) {
            interactiveControls = View.VISIBLE;
        }
        Station interStation = getPlayerManager().getCurrentStation();
        if (interStation != null && interStation.name != null) {
            int browserState = TextUtils.isEmpty(interStation.browser_url) ? View.GONE : View.VISIBLE;
            interactiveControls = View.GONE;
            if (getPlayerManager().getLogoLarge() != null) {
                interactiveControls = browserState;
            }
        }
        blinkingRing.setVisibility(interactiveControls);
        browserButtonArea.setVisibility(interactiveControls);
    }

    /**
     * Allowed step of the browser chain, after the connectivity check.
     */
    private void onPromoReady(Context ctx) {
        ActionChecks.runIfAllowed(ctx, this::onLocalStationReady);
    }

    /**
     * Chain: connected, then allowed, then onLocalStationReady.
     */
    private void onBrowserClick(View v) {
        ActionChecks.runIfConnected(getActivity().getApplicationContext(), this::onPromoReady);
    }

    /**
     * Toggles the playing song's favourite through menu item 3.
     */
    private void onListClick(View v) {
        if (isAdded()) {
            onMenuItemSelected(3, null);
        }
    }

    /**
     * Returns true, consuming the long click, whenever a description exists, even if the toast is
     * skipped because the fragment is detached.
     */
    private boolean showDescriptionOnLongClick(View v) {
        CharSequence description = v.getContentDescription();
        if (description != null) {
            if (isAdded()) {
                ToastUtils.showToast(getActivity().getApplicationContext(), description.toString(), false);
            }
            return true;
        }
        return false;
    }

    /**
     * Only with a browser_url and a PlayerActivity host; the activity finishes with its pause
     * action.
     */
    private void onInfoClick(View v) {
        Station interStation = getPlayerManager().getCurrentStation();
        if (interStation != null && interStation.browser_url != null && getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).finishWithActionPause();
        }
    }

    private static void noopClick(View v) {
    }

    /**
     * Paused resumes at the position bar's progress; any active state pauses; idle does nothing.
     */
    private void onPauseToggleClick(View view) {
        boolean isPaused = getPlayerManager().isPaused();
        getPlayerManager().isBuffering();
        getPlayerManager().isConnecting();
        getPlayerManager().isPlaying();
        getPlayerManager().isReconnecting();

        if (isPaused) {
            getPlayerManager().resumeAtPosition(seekBar.getProgress());
        } else if (getPlayerManager().isPlaying() || getPlayerManager().isBuffering() || getPlayerManager().isConnecting() || getPlayerManager().isReconnecting()) {
            getPlayerManager().pausePlayback();
            app.log.Logger.logMessage("User Paused");
        }
    }

    /**
     * Passes context menu results to an ActivityThemed host; other hosts ignore them.
     */
    private void onContextMenuAction(Station option, int action, Bundle extra) {
        if (getActivity() instanceof ActivityThemed) {
            ((ActivityThemed) getActivity()).handleBottomContextAction(option, action, extra);
        }
    }

    /**
     * The dialog list drops the first option (menu item 5), so pos 0 maps to steps[1]. If steps[1]
     * is 15 minutes, timeOut is 900 seconds and the timer runs 900000 ms; a zero step stops the
     * timer.
     */
    private void onSleepTimerSelected(String callerTag, Bundle args) {
        if (args != null) {
            int pos = args.getInt("pos", 0) + 1;
            int[] timerArray = getResources().getIntArray(R.array.sleep_timer_steps);
            long timeOut = timerArray[pos] * 60L; // seconds
            if (timeOut > 0L) {
                SleepTimer.getInstance().start(1000L * timeOut);
                Station interStation = getPlayerManager().getCurrentStation();
                // The service also gets the timeout in seconds, with the station, when a station
                // with a uri is current.
                if (interStation != null && interStation.uri != null && getActivity() != null) {
                    ServiceUtil.startForeground(getActivity().getApplicationContext(),
                        new StationStartParams.Builder().setSource("sleeptimer").setSleepTimer((int) timeOut).setStation(interStation).build());
                }
            } else {
                SleepTimer.getInstance().stop();
            }

            updateSleepTimerIcon();
            // Logs the chosen minutes, or "Off" when the step was zero.
            app.log.Logger.dispatchMessage(new AnalyticsEvent("Sleep Timer Started").putProperty("Time", timeOut > 0L ? timerArray[pos] + " min" : "Off"));
        }
    }

    /**
     * Called from the swipe-down gesture; it relies on the fragment still having an activity.
     */
    private void finishOnSwipe() {
        getActivity().finish();
    }

    /**
     * Toast after the station heart tap toggles favourite status.
     */
    private void showFavStatusToastLater(boolean fav) {
        if (isAdded() && getActivity() != null) {
            ToastUtils.showToast(getActivity().getApplicationContext(), fav ? R.string.station_options_fav_added : R.string.station_options_fav_removed, false);
        }
    }

    /**
     * Toggles the station favourite; it needs onAttach to have created stationDao.
     */
    private void onFavClick(View v) {
        if (station != null) {
            stationDao.changeFavStatus(station, "Player", added -> showFavStatusToastLater(added), "player");
        }
    }

    /**
     * Same routing as onPrevClick for the next action.
     */
    private void onNextClick(View v) {
        ActivityThemed ctx = null;
        if (getActivity() instanceof ActivityThemed) {
            ctx = (ActivityThemed) getActivity();
        }
        if (ctx != null) {
            if (ctx.handlePlayerAction(PlayerAction.create("player_next").setAction(2).build())) {
                ServiceUtil.startForeground(ctx.getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_next").setAction(3).build());
            } else {
                startPlayback("nextAction");
            }
        } else {
            ServiceUtil.startForeground(v.getContext().getApplicationContext(),
                        new StationStartParams.Builder().setSource("player_next").setAction(3).build());
        }
    }

    /**
     * Drops the route button from the root group so a later setupMediaRouter can inflate none,
     * since the stub is already used.
     */
    public void removeMediaRouteButton() {
        if (playerRootGroup != null && mediaRouteButton != null) {
            playerRootGroup.removeView(mediaRouteButton);
            mediaRouteButton = null;
        }
    }

    /**
     * Inflates the stub at most once per view; castContext must be non-null. An active cast
     * session makes the manager set up its cast player.
     */
    public void setupMediaRouter(CastContext castContext) {
        if (mediaRouteStub != null && mediaRouteButton == null) {
            try {
                mediaRouteButton = (MediaRouteButton) mediaRouteStub.inflate();
                mediaRouteButton.setAlwaysVisible(true);
                mediaRouteButton.setOnLongClickListener(this::copyDescriptionOnLongClick);
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }

        attachMediaRouter();

        if (castContext.getSessionManager().getCurrentCastSession() != null) {
            getPlayerManager().getCastPlayer();
        }
    }

    /**
     * Menu ids 1 to 16 come from the host and the fragment's own buttons; 7, 11 and 13 fall
     * through to the default and do nothing here.
     */
    public void onMenuItemSelected(int menuId, Object param) {
        switch (menuId) {
            case 1: {
                if (station != null) {
                    // Station favourite toggle, with a toast through showFavStatusToast.
                    stationDao.changeFavStatus(station, "Player", this::showFavStatusToast, "player_menu");
                }
                break;
            }

            // Same search flow as onSearchClick, with extra activity null checks.
            case 2: {
                if (getPlayerManager().getPlayer() != null) {
                    String song = null;
                    TrackTitle m = getPlayerManager().getCurrentMetadata();
                    if (m != null && !m.isBlank()) {
                        song = m.getRawTitle();
                    }
                    if (song == null || song.trim().length() == 0) {
                        if (isAdded() && getActivity() != null) {
                            ToastUtils.showToast(getActivity().getApplicationContext(), R.string.player_toast_search_notitle, false);
                        }
                    } else {
                        if (getActivity() != null) {
                            final String query = song;
                            ActionChecks.runIfConnectedElse(getActivity().getApplicationContext(), ctx -> onSearchTrackFound(query, ctx), ctx -> onSearchTrackNotFound(query, ctx));
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        String token = Prefs.get(getActivity()).getString("spotify_token");
                        if (token == null || token.trim().length() == 0) {
                            if (spotifyListener != null) {
                                spotifyListener.startSpotifyLogin();
                            }
                        }
                    }
                }
                break;
            }
            case 3:
                if (getPlayerManager().getPlayer() != null) {
                    TrackTitle streamMeta = getPlayerManager().getCurrentMetadata();
                    if (streamMeta != null && !streamMeta.isBlank()) {
                        String songArtist = streamMeta.getArtist();
                        String songTitle = streamMeta.getTitle();

                        // Needs both artist and title non-null and at least one non-empty, e.g.
                        // artist "" with title "Song" still qualifies.
                        if (songArtist != null && songTitle != null && (songArtist.length() > 0 || songTitle.length() > 0) && getActivity() != null && favSongsTable != null) {
                            favSongsTable.updateFavStatus(songArtist, songTitle, isFav -> onFavSongChanged(songTitle, songArtist, isFav));
                        }
                    }
                }
                break;
            case 4:
                if (getActivity() != null) {
                    ActionChecks.runIfConnected(getActivity().getApplicationContext(), this::openSongFavFlow);
                }
                break;
            case 5: {
                // A running timer opens the auto-off dialog; otherwise the step list is shown.
                if (SleepTimer.getInstance().isRunning()) {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        AutoOffTimeDialog.showDialog(getParentFragmentManager());
                    }
                } else {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        ArrayList<String> sleepTimerOptions = new ArrayList<>();
                        Collections.addAll(sleepTimerOptions, getResources().getStringArray(R.array.sleep_timer_options));
                        // The first option is removed here, which is why onSleepTimerSelected adds
                        // 1 to the picked position.
                        sleepTimerOptions.remove(0);
                        ChoiceListDialog.Companion.newInstance(R.string.station_options_drawer_sleep_timer_dialog_title, sleepTimerOptions, sleepTimerTag)
                                .show(getParentFragmentManager(), "sleep_timer_list");
                    }
                }
                break;
            }
            case 6:
                // Only flips the flag and the view; onSaveInstanceState persists it.
                keepScreenOn = !keepScreenOn;
                rootLayout.setKeepScreenOn(keepScreenOn);
                updateFavButtonImage("onPlayerMoreActionsSelected-" + menuId);
                break;
            case 8: {
                if (getActivity() != null) {
                    Station station = getPlayerManager().getCurrentStation();
                    if (station != null) {
                        ReportListActivity.start(getActivity(), station);
                    }
                }
                break;
            }
            case 9: {
                startActivity(new Intent(getActivity(), EqualizerActivity.class));
                break;
            }

            case 10: {
                if (station != null && getActivity() != null) {
                    // Opens the station's update page for the clean uri; an empty uri opens
                    // nothing.
                    String uri = station.getCleanUri();
                    if (!TextUtils.isEmpty(uri)) {
                        VariousHelper.openUrl(getActivity(), String.format("https://user.station-app.example/station/update/%s", uri));
                    }
                }
                break;
            }

            case 12: {
                Station focusStation = getPlayerManager().getCurrentStation();
                if (focusStation != null && getActivity() instanceof DashBoardActivity) {
                    DashBoardActivity activityToOpen = (DashBoardActivity) getActivity();
                    // runNow runs the dashboard step on the dashboard's terms, with the station
                    // captured now.
                    activityToOpen.runNow(() -> openStationInDashBoard(focusStation, activityToOpen));
                }
                break;
            }
            case 14: {
                if (getActivity() != null) {
                    SettingsActivity.launch(getActivity());
                }
                break;
            }
            case 15: {
                if (getActivity() != null) {
                    Station interStation = getPlayerManager().getCurrentStation();
                    if (interStation != null) {
                        VariousHelper.shareStation(getActivity(), interStation);
                    }
                }
                break;
            }
            case 16: {
                // The time the purchase flow was opened is passed to the host.
                long openTimeMillis = System.currentTimeMillis();
                if (getActivity() instanceof ActivityThemed) {
                    ((ActivityThemed) getActivity()).startPurchase("player_menu_item", openTimeMillis, null);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Searches Spotify for the track in the background and adds it to the user's playlist. The
     * container stays disabled with a spinner until searchCallback restores it.
     */
    public void startTrackSearch(final String query) {
        if (getActivity() == null) {
            return;
        }

        final Context appContext = getActivity().getApplicationContext();
        // The spinner becomes child index 1 of the container; every outcome callback removes index
        // 1, so nothing else may be added to the container first.
        playerBackground.setVisibility(View.INVISIBLE);
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.item_progress, searchContainer, false);
        searchContainer.addView(progressView);
        searchContainer.setEnabled(false);

        spotifySearchTrack = query;

        // Parsed now so an error or empty result can still save the song to local favourites.
        final TrackTitle info = new TrackTitle().parse(query);

        searchTask = new SpotifyHelper.SpotifySearchCallback() {

            private void notifyAdded(boolean isAdd) {
                if (isAdd && getActivity() != null) {
                    ToastUtils.showToast(getActivity(), R.string.fav_song_toggle_added, true);
                }
            }

            // Adds the song only when the table reports it is not already a favourite.
            private void addIfNotFav(TrackTitle metadata, boolean isPresent) {
                if (!isPresent && favSongsTable != null) {
                    favSongsTable.updateFavStatus(metadata.getArtist(), metadata.getTitle(), added -> notifyAdded(added));
                }
            }

            private void notifyAddedFromCheck(boolean isAdd) {
                if (isAdd && getActivity() != null) {
                    ToastUtils.showToast(getActivity(), R.string.fav_song_toggle_added, true);
                }
            }

            private void addIfNotFavFromCheck(TrackTitle metadata, boolean isPresent) {
                if (!isPresent && favSongsTable != null) {
                    favSongsTable.updateFavStatus(metadata.getArtist(), metadata.getTitle(), added -> notifyAddedFromCheck(added));
                }
            }

            // Results map to success, error, no results and login required. Nothing happens once
            // the callback was cleared in onDetach.
            @Override
            public void onSuccess() {
                searchTask = null;
                if (searchCallback != null) {
                    searchCallback.onSuccess();
                }
            }

            @Override
            public void onError() {
                searchTask = null;
                if (searchCallback != null) {
                    searchCallback.onError();
                    // Only a title that parses into both artist and title is saved; the local
                    // fallback needs searchCallback to still be set.
                    if (!info.isBlank() && info.getArtist() != null && info.getTitle() != null) {
                        if (favSongsTable != null) {
                            favSongsTable.isPresentInFav(info.getArtist(), info.getTitle(), isPresent -> addIfNotFav(info, isPresent));
                        }
                    }
                }
            }

            @Override
            public void onNoResults() {
                searchTask = null;
                if (searchCallback != null) {
                    searchCallback.onNoResults();
                    // Same fallback as onError, through its own callback pair.
                    if (!info.isBlank() && info.getArtist() != null && info.getTitle() != null) {
                        if (favSongsTable != null) {
                            favSongsTable.isPresentInFav(info.getArtist(), info.getTitle(), isPresent -> addIfNotFavFromCheck(info, isPresent));
                        }
                    }
                }
            }

            @Override
            public void onLoginRequired() {
                searchTask = null;
                if (searchCallback != null) {
                    searchCallback.onLoginRequired();
                }
            }
        };
        // The application context keeps the request from holding the activity.
        SpotifyHelper.addTrack(appContext, query, searchTask);
    }

    /**
     * Runs before onCreateView, so the repositories exist by the time the views wire clicks to
     * them; each observer set up here is removed in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        stationDao = new StationRepository();
        stationDao.setContext(context);
        favSongsTable = new FavSongsTable();
        favSongsTable.setContext(context);

        castListener = SafeCast.castOrNull(context, PlayerCastListener.class);
        spotifyListener = SafeCast.castOrNull(context, SpotifyAuthHost.class);
        playerEventHandler = SafeCast.castOrNull(context, PlayerCallback.class);
        stateListener = SafeCast.castOrNull(context, PlayerStateListener.class);
        routeListener = SafeCast.castOrNull(context, PlayerRouteListener.class);

        final Context appContext = context.getApplicationContext();

        // Shared UI outcome of a Spotify add: toast, remove the spinner at index 1, re-enable the
        // container and show the background again.
        searchCallback = new SpotifyHelper.SpotifySearchCallback() {
            @Override
            public void onLoginRequired() {
                if (spotifyListener != null) {
                    previousSearchTrack = spotifySearchTrack;
                    spotifyListener.startSpotifyLogin();
                    spotifySearchTrack = null;
                }

                if (isAdded()) {
                    // The count check keeps removeViewAt from failing when no spinner was added.
                    if (searchContainer.getChildCount() >= 2) {
                        searchContainer.removeViewAt(1);
                    }
                    searchContainer.setEnabled(true);
                }
                playerBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                spotifySearchTrack = null;
                ToastUtils.showShortToast(appContext, R.string.player_toast_search_found);

                if (isAdded()) {
                    if (searchContainer != null) {
                        if (searchContainer.getChildCount() >= 2) {
                            searchContainer.removeViewAt(1);
                        }
                        searchContainer.setEnabled(true);
                    }
                    if (playerBackground != null) {
                        playerBackground.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError() {
                spotifySearchTrack = null;
                ToastUtils.showShortToast(appContext, R.string.player_toast_search_error);

                if (isAdded()) {
                    try {
                        searchContainer.removeViewAt(1);
                        searchContainer.setEnabled(true);
                        playerBackground.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logger.logError(e, Severity.WARNING);
                    }
                }
            }

            @Override
            public void onNoResults() {
                spotifySearchTrack = null;
                ToastUtils.showShortToast(appContext, R.string.player_toast_search_failed);

                if (isAdded()) {

                    if (searchContainer != null) {
                        if (searchContainer.getChildCount() >= 2) {
                            searchContainer.removeViewAt(1);
                        }
                        searchContainer.setEnabled(true);
                    }
                    if (playerBackground != null) {
                        playerBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        try {
            // new Handler() takes the calling thread's looper; onAttach runs on the main thread,
            // so onChange runs there too.
            stationObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);

                    if (station == null) {
                        station = getPlayerManager().getCurrentStation();
                    }

                    if (stationDao != null && station != null && station.uri != null) {
                        // The uri check drops results that arrive after the shown station has
                        // changed.
                        stationDao.selectStationAsync(station.uri, ref -> {
                            if (isAdded() && ref != null && station != null && station.uri != null && station.uri.equals(ref.uri)) {
                                station = ref;
                                updateFavButtonState();
                                scheduleBitrateUpdate();
                                updateTitles(getPlayerManager().getCurrentMetadata(), "ContentObserver");
                            }
                        });
                    }
                }
            };
            // Registered with descendants, so changes to any row under the provider uri reach this
            // observer.
            context.getContentResolver().registerContentObserver(stationDao.getProviderUri(), true, stationObserver);

            favObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (isAdded() && favSongsTable != null) {
                        TrackTitle streamMeta = getPlayerManager().getCurrentMetadata();
                        if (streamMeta != null && streamMeta.getArtist() != null && streamMeta.getTitle() != null) {
                            // Artist and title must both be non-null; otherwise the heart is
                            // cleared.
                            favSongsTable.isPresentInFav(streamMeta.getArtist(), streamMeta.getTitle(), PlayerFragment.this::onFavCallback);
                        } else {
                            onFavCallback(false);
                        }
                    }
                }
            };
            context.getContentResolver().registerContentObserver(favSongsTable.getProviderUri(), true, favObserver);
        } catch (Exception e) {
            // A failure here leaves the fragment without live provider updates but still usable.
            Logger.logError(e, Severity.ERROR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Views must exist before the cover and tags are set; with no artwork the separator tag
        // marks the empty state.
        coverSwitcher.ensureViewsCreated();
        coverSwitcher.setCover(getPlayerManager().getLastArtwork());
        coverSwitcher.setCurrentTag((getPlayerManager().getLastArtwork() != null) ? getPlayerManager().getArtworkSource() : separatorText);
        coverSwitcher.setNextTag(separatorText);
        updateCoverArt(getPlayerManager().getArtworkLarge());

        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        coverSwitcher.setupScaleType(isPortrait);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instance: fields such as searchTask and keepScreenOn survive configuration
        // changes while the views are rebuilt.
        setRetainInstance(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cachedView = inflater.inflate(R.layout.fragment_player, container, false);

        titleText = cachedView.findViewById(R.id.title_text);
        titleTextAlt = cachedView.findViewById(R.id.title_text_alt);
        loadingProgress = cachedView.findViewById(R.id.loadingProgress);
        coverSwitcher = cachedView.findViewById(R.id.cover_switcher);
        playPauseButton = cachedView.findViewById(R.id.play_button);
        progressBar = cachedView.findViewById(R.id.progressBar);
        seekBar = (SeekBarHv) cachedView.findViewById(R.id.seekBar);
        searchContainer = cachedView.findViewById(R.id.searchContainer);
        rootLayout = cachedView.findViewById(R.id.rootLayout);
        playerBackground = cachedView.findViewById(R.id.player_background);
        favButton = cachedView.findViewById(R.id.fav_icon_big);
        equalizerButton = cachedView.findViewById(R.id.equalizer_button);
        sleepButton = cachedView.findViewById(R.id.sleep_button);
        promoButton = cachedView.findViewById(R.id.promo_icon);
        switcherView = cachedView.findViewById(R.id.switcher);
        randomButton = cachedView.findViewById(R.id.random_button);
        contextMenuButton = cachedView.findViewById(R.id.context_menu_button);
        favTouchArea = cachedView.findViewById(R.id.fav_area);
        favIcon = cachedView.findViewById(R.id.fav_icon);
        repeatIcon = cachedView.findViewById(R.id.player_next_button);
        shuffleIcon = cachedView.findViewById(R.id.player_prev_button);
        coverArtBlur = cachedView.findViewById(R.id.player_cover_art);
        coverArtSmall = cachedView.findViewById(R.id.player_cover_art_small);
        coverArtMain = cachedView.findViewById(R.id.player_cover_main);
        coverContainer = cachedView.findViewById(R.id.cover_container);
        coverImage = cachedView.findViewById(R.id.player_cover_image);
        volumeSeekBar = cachedView.findViewById(R.id.volume_progress);
        gradientView = cachedView.findViewById(R.id.bg_color);
        playerRootGroup = cachedView.findViewById(R.id.rootGroup);
        promoOverlay = cachedView.findViewById(R.id.promoOverlay);
        volumeIcon = cachedView.findViewById(R.id.player_volume_icon);
        castIcon = cachedView.findViewById(R.id.sleep_button2);
        moreIcon = cachedView.findViewById(R.id.more_icon_button);
        favGroup = cachedView.findViewById(R.id.favGroup);
        unfavGroup = cachedView.findViewById(R.id.unFavGroup);
        subtitleTextAlt = cachedView.findViewById(R.id.subtitle_text_alt);
        subtitleText = cachedView.findViewById(R.id.subtitle_text);
        coverInfoArea = cachedView.findViewById(R.id.player_info_button_layout2);
        swipeLayout = cachedView.findViewById(R.id.swipeLayout);
        sleepTimerIcon = cachedView.findViewById(R.id.timer_icon);
        closeIcon = cachedView.findViewById(R.id.close_icon);
        coverDivider = cachedView.findViewById(R.id.cover_divider);
        browserButtonArea = cachedView.findViewById(R.id.player_info_button_layout);
        blinkingRing = cachedView.findViewById(R.id.player_info_button);
        listIcon = cachedView.findViewById(R.id.list_button);
        mediaRouteStub = cachedView.findViewById(R.id.mr_chooser_button_stub);
        // The old button belonged to the previous view; setupMediaRouter inflates a new one from
        // this view's stub.
        mediaRouteButton = null;

        initViews();

        // A swipe down finishes the host activity, and a tap runs the cover flip.
        swipeLayout.setOnSwipeBottom(this::finishOnSwipe);
        swipeLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        swipeLayout.setClickable(true);
        swipeLayout.setFocusable(true);
        swipeLayout.setOnClickListener(clickListener);
        swipeLayout.setContentDescription(getResources().getString(R.string.player_cd_swipe));

        // Edge-to-edge pushes content below the status bar; favGroup sits a further 56 dp lower,
        // e.g. 24 px plus 112 px at density 2 gives 136 px.
        if (ThemeHelper.isEdgeToEdgeAllowed(inflater.getContext())) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) playerRootGroup.getLayoutParams();
            relativeParams.topMargin = VariousHelper.getStatusBarHeight(playerRootGroup.getContext());
            playerRootGroup.setLayoutParams(relativeParams);

            RelativeLayout.LayoutParams favGroupParams = (RelativeLayout.LayoutParams) favGroup.getLayoutParams();
            favGroupParams.topMargin = Math.round(VariousHelper.getStatusBarHeight(playerRootGroup.getContext())
                    + getResources().getDisplayMetrics().density * 56.0F);
            favGroup.setLayoutParams(favGroupParams);
        }

        final View.OnClickListener favClickListener = this::onFavClick;
        final View.OnClickListener nextClickListener = this::onNextClick;
        final View.OnLongClickListener copyDescriptionToast = this::copyDescriptionToast;

        if (getActivity() instanceof ActivityThemed) {
            CastContext castContext = ((ActivityThemed) getActivity()).getCastContext();
            if (castContext != null) {
                setupMediaRouter(castContext);
            }
        }

        cachedView.findViewById(R.id.player_prev_button).setOnClickListener(this::onPrevClick);
        cachedView.findViewById(R.id.player_next_button).setOnClickListener(nextClickListener);

        titleText.setSelected(true);

        // The retained fragment may still be waiting on a Spotify add, so the spinner is put back
        // on the new view.
        if (searchTask != null) {
            View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.item_progress, searchContainer, false);
            searchContainer.addView(progressView);
            searchContainer.setEnabled(false);
        }

        Context context = inflater.getContext();
        equalizerButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_close_24dp));
        playerBackground.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.player_bg_tile));
        favButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart_border_white));
        sleepButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_timer_anim));
        volumeIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_more_vert_24dp));
        favIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_heart_24dp));
        shuffleIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_skip_placeholder));
        repeatIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_skip_placeholder));
        randomButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_shuffle_24dp));
        contextMenuButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_keyboard_arrow_up_24dp));
        castIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_cast_connected_24dp));
        moreIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_more_horiz_24dp));

        // These drawables are read later by updateFavButtonState and updateFavButtonImage and must
        // be set before either runs.
        favOnIcon = AppCompatResources.getDrawable(context, R.drawable.ic_heart_red_24dp);
        favOffIcon = AppCompatResources.getDrawable(context, R.drawable.ic_heart_border_white);
        playIcon = AppCompatResources.getDrawable(context, R.drawable.ic_play_arrow_24dp);
        pauseIcon = AppCompatResources.getDrawable(context, R.drawable.ic_heart_24dp);

        // Make both cover views square once their width is known
        coverArtBlur.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SystemCompat.removeOnGlobalLayoutListener(coverArtBlur, this);
                int newSize = coverArtBlur.getMeasuredWidth();
                if (newSize > 0) {
                    coverArtBlur.setLayoutParams(new LinearLayout.LayoutParams(newSize, newSize));
                    coverArtSmall.setLayoutParams(new LinearLayout.LayoutParams(newSize, newSize));
                    coverContainer.setMinimumHeight(newSize);
                    coverContainer.setMinimumWidth(newSize);
                    favGroup.setVisibility(frontVisible ? View.VISIBLE : View.GONE);
                    unfavGroup.setVisibility(frontVisible ? View.GONE : View.VISIBLE);
                }
            }
        });

        // Reset first so a fresh creation does not keep the retained value; saved state, when
        // present, wins.
        keepScreenOn = false;

        if (savedInstanceState != null) {
            keepScreenOn = savedInstanceState.getBoolean("keepScreenOn", false);
            spotifySearchTrack = savedInstanceState.getString("spotifySearchTrack");
        }

        rootLayout.setKeepScreenOn(keepScreenOn);

        coverArtBlur.setOnClickListener(clickListener);
        coverArtSmall.setOnClickListener(this::onPromoInfoClick);

        AudioManager audioManager = null;
        if (getActivity() != null) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        updateProgressVolume("onCreateView");
        final AudioManager finalAudioManager = audioManager;
        // Drag handler for the volume bar; it writes to the cast player or the music stream.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private boolean warnVolumeLimit = false;

            // Setting 0 first makes the second call a change even when progress already holds that
            // value.
            private void applyProgress(final SeekBar seekBar, int progress) {
                if (isAdded()) {
                    seekBar.setProgress(0);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SystemClock.elapsedRealtime();
                    try {
                        boolean seekChanges = getPlayerManager().isCasting();
                        if (seekChanges) {
                            // Cast volume is progress over max, e.g. 75 of 150 gives 0.5.
                            double fromProgress = progress * 100.0F / seekBar.getMax() / 100.0F;
                            getPlayerManager().getCastPlayer().setVolume(fromProgress);
                            seekBar.post(() -> applyProgress(seekBar, progress));
                        } else {
                            if (finalAudioManager != null) {
                                // Ten bar steps per stream step, so progress 73 sets stream level
                                // 7.
                                int progress10 = (int) (progress / 10.0F);
                                finalAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress10, 1024);
                            }
                        }

                        // When the stream ends up lower than requested, e.g. the bar asks for 12
                        // and the stream stays at 10, a warning dialog is queued for when the
                        // finger lifts.
                        if (finalAudioManager != null && !warnVolumeLimit
                                && (int) (seekBar.getProgress() / 10.0F) > finalAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                && !seekChanges) {
                            warnVolumeLimit = true;
                        }
                    } catch (Exception e) {
                        Logger.logError(e, Severity.WARNING);
                        updateProgressVolume("volumeSetFailed");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // These flags make settingsObserver ignore volume changes caused by this drag.
                seekBarTracking = true;
                seekTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTouching = false;
                if (warnVolumeLimit) {
                    warnVolumeLimit = false;
                    if (isAdded() && getActivity() != null && !getPlayerManager().isCasting() && !getActivity().isFinishing()) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_volume_limit_title)
                                .setMessage(R.string.dialog_volume_limit_message)
                                .setPositiveButton(R.string.dialog_volume_limit_close, null)
                                .create().show();
                    }
                }
            }
        });

        volumeSeekBar.post(this::scheduleVolumeUpdate);

        titleText.setSelected(true);

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        final View.OnClickListener playClickListener = this::onPlayClick;
        playPauseButton.setOnClickListener(playClickListener);
        playPauseButton.setCurrentAsPlay("onCreateView");
        updateFavButtonState();

        searchContainer.setOnClickListener(this::onSearchClick);

        // Position bar: a drag cannot pass what has buffered, e.g. with 300 buffered a drag to 450
        // snaps back to 300.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int limit = progressBar.getProgress();
                    progress = (progress < 0) ? 0 : progress;
                    seekBar.setProgress(progress < limit ? progress : limit);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTracking = false;

                // The seek is only sent while active; seekTo returns -1 when it cannot report a
                // position, otherwise the bar snaps to the position returned.
                if (getPlayerManager().isPlaying() || getPlayerManager().isPaused() || getPlayerManager().isConnecting()) {
                    int timeInPlaying = getPlayerManager().seekTo(seekBar.getProgress());
                    if (timeInPlaying != -1) {
                        seekBar.setProgress(timeInPlaying);
                    }
                } else {
                    // When idle, the thumb is only clamped to the buffered range.
                    if (seekBar.getProgress() > progressBar.getProgress()) {
                        seekBar.setProgress(progressBar.getProgress());
                    }
                }
            }
        });

        randomButton.setOnClickListener(this::onRandomClick);
        final View.OnClickListener menuClickListener = this::onContextMenuClick;
        contextMenuButton.setOnClickListener(this::onMoreClick);
        favIcon.setOnClickListener(favClickListener);
        equalizerButton.setOnClickListener(this::onCloseClick);
        favIcon.setOnLongClickListener(copyDescriptionToast);
        randomButton.setOnLongClickListener(copyDescriptionToast);
        contextMenuButton.setOnLongClickListener(copyDescriptionToast);
        repeatIcon.setOnLongClickListener(copyDescriptionToast);
        shuffleIcon.setOnLongClickListener(copyDescriptionToast);
        playPauseButton.setOnLongClickListener(copyDescriptionToast);
        equalizerButton.setOnLongClickListener(copyDescriptionToast);
        sleepButton.setOnLongClickListener(copyDescriptionToast);

        sleepButton.setOnClickListener(this::onMenuClick);
        promoButton.setOnClickListener(this::onBrowserClick);
        promoButton.setImageResource(R.drawable.ic_sync_24dp);
        favButton.setOnClickListener(this::onListClick);
        favTouchArea.setOnClickListener(menuClickListener);

        final View.OnLongClickListener showDescriptionOnLongClick = this::showDescriptionOnLongClick;
        promoButton.setOnLongClickListener(showDescriptionOnLongClick);
        searchContainer.setOnLongClickListener(showDescriptionOnLongClick);
        favTouchArea.setOnLongClickListener(showDescriptionOnLongClick);
        // This replaces the copyDescriptionToast long click set on sleepButton above, since a view
        // holds one long click listener.
        sleepButton.setOnLongClickListener(showDescriptionOnLongClick);
        favButton.setOnLongClickListener(showDescriptionOnLongClick);
        sleepTimerIcon.setOnLongClickListener(showDescriptionOnLongClick);

        // Clearing both makes the next updateTitles see a change, so the first redraw is always
        // posted.
        displayTitle = null;
        displaySubtitle = null;
        updateTitlesClear("onCreateView");

        coverSwitcher.setupScaleType(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        coverArtMain.setOnClickListener(this::onInfoClick);

        updateSearchControls("onCreateView");

        closeIcon.setVisibility(View.GONE);
        closeIcon.setOnClickListener(PlayerFragment::noopClick);
        sleepTimerIcon.setOnClickListener(this::onPauseToggleClick);

        // Posted so rootLayout has been measured when the cover size is worked out.
        rootLayout.post(this::adjustCoverSize);

        // Must exist before onStart, which starts it.
        mediaSessionHelper = new SessionWatcher(cachedView.getContext());

        attachMediaRouter();

        // Both result listeners are tied to this view and cleared in onDestroyView.
        StationContextMenuFragment
                .setFragmentResultListener(PlayerFragment.this, (station, action, extras) ->
                                PlayerFragment.this.onContextMenuAction(station, action, extras),
                        playerContextTag);

        getParentFragmentManager().setFragmentResultListener(sleepTimerTag, PlayerFragment.this, (from, extras) ->
                PlayerFragment.this.onSleepTimerSelected(from, extras));

        return cachedView;
    }

    @Override
    public void onDestroy() {
        // Stops the bitrate thread from taking new tasks once the fragment is gone.
        bitrateExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared here because onCreateView registers them again for the next view.
        StationContextMenuFragment.clearFragmentResultListener(PlayerFragment.this, playerContextTag);
        getParentFragmentManager().clearFragmentResultListener(sleepTimerTag);
        super.onDestroyView();
    }

    /**
     * Each callback checks these fields for null, so late async results after detach do nothing.
     */
    @Override
    public void onDetach() {
        castListener = null;
        spotifyListener = null;
        stationDao = null;
        favSongsTable = null;
        playerEventHandler = null;
        stateListener = null;
        routeListener = null;
        searchCallback = null;
        try {
            // The station observer is removed before the fav observer; an error here is logged and
            // detach continues.
            if (stationObserver != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(stationObserver);
            }
            stationObserver = null;
            if (favObserver != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(favObserver);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        favObserver = null;
        super.onDetach();
    }

    /**
     * Full redraw from the manager. If a spinner was just shown, it consumes skipNextUpdate and
     * only re-shows the spinner.
     */
    @SuppressLint("SetTextI18n")
    public synchronized void updateUiFromService(String trigger) {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            startPlaybackWithSpinner("updateUiFromService", false);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        station = getPlayerManager().getCurrentStation();
        progressBar.setProgress(0);
        progressBar.setMax(getPlayerManager().getDuration());
        // A negative position is shown as 0.
        int position = Math.max(getPlayerManager().getCurrentPosition(), 0);
        seekBar.updateProgress(position, getPlayerManager().getDuration());
        playPauseButton.setEnabled(true);
        randomButton.setEnabled(true);
        loadingProgress.setVisibility(View.GONE);
        sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
        // Paused, playing, idle and loading each set the play button, spinner and buffer bar; only
        // idle resets all views.
        if (getPlayerManager().isPaused()) {
            progressBar.setProgress(getPlayerManager().getBufferPosition());
            setStopButtonState(true);
            sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer_paused);
        } else if (getPlayerManager().isPlaying()) {
            setStopButtonState(false);
            progressBar.setProgress(getPlayerManager().getBufferPosition());
        } else if (!getPlayerManager().isBuffering() && !getPlayerManager().isConnecting()) {
            playPauseButton.setCurrentAsPlay("updateUiFromService[" + trigger + "]");
            resetViews();
        } else {
            playPauseButton.setEnabled(false);
            setStopButtonState(false);
            loadingProgress.setVisibility(View.VISIBLE);
            if (getPlayerManager().getBufferPosition() > 0) {
                // The +1 keeps a small buffered value visible while loading.
                progressBar.setProgress(getPlayerManager().getBufferPosition() + 1);
            }
        }

        if (getPlayerManager().isPlayerBound()) {
            updateSearchControls("updateUiFromService+" + trigger);
        }
        updateContentDescriptions(trigger);
        scheduleBitrateUpdate();
        updateTitles(getPlayerManager().getCurrentMetadata(), "updateUiFromService-" + trigger);
        updateFavButtonState();

        coverSwitcher.ensureViewsCreated();
        coverSwitcher.setCover(getPlayerManager().getLastArtwork());
        coverSwitcher.setCurrentTag((getPlayerManager().getLastArtwork() != null) ? getPlayerManager().getArtworkSource() : separatorText);
        coverSwitcher.setNextTag(separatorText);
        coverSwitcher.setupScaleType(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        updateCoverArt(getPlayerManager().getArtworkLarge());

        coverArtMain.setImageBitmap(getPlayerManager().getLogoLarge());
        // The large logo shows only when there is neither track art nor a banner, and the divider
        // follows its visibility.
        coverArtMain.setVisibility((getPlayerManager().getLastArtwork() == null && getPlayerManager().getStationBanner() == null) ? View.VISIBLE : View.GONE);
        coverDivider.setVisibility(coverArtMain.getVisibility());
        updateStationButtons();

        coverArtBlur.setImageBitmap(getPlayerManager().getLastArtwork());
        coverArtBlur.setVisibility((getPlayerManager().getLastArtwork() == null) ? View.GONE : View.VISIBLE);

        coverArtSmall.setImageBitmap(getPlayerManager().getStationBanner());
        coverArtSmall.setVisibility((getPlayerManager().getStationBanner() != null) ? View.VISIBLE : View.GONE);

        updateSleepTimerIcon();

        if (favSongsTable != null) {
            TrackTitle metaData = getPlayerManager().getCurrentMetadata();
            if (metaData != null && metaData.getArtist() != null && metaData.getTitle() != null) {
                favSongsTable.isPresentInFav(metaData.getArtist(), metaData.getTitle(), this::onFavCallback);
            } else {
                onFavCallback(false);
            }
        }
        refreshFeatureFlags(false);
        // The position bar is disabled while casting, but only when the first feature flag is on.
        if (lrpEnabled) {
            seekBar.setEnabled(!getPlayerManager().isCasting());
        }
    }

    public void updateProgressVolume(String trigger) {
        if (isAdded() && getActivity() != null) {
            if (progressUpdater == null) {
                progressUpdater = new VolumeReader(getActivity());
            }
            progressUpdater.read((maxVolume, currentVolume) -> updateVolumeFromStream(trigger, maxVolume, currentVolume));
        }
    }

    /**
     * Bus subscriber, registered in onStart and removed in onStop; each event updates views and is
     * then passed on to playerEventHandler.
     */
    @Subscribe
    @SuppressLint({"SetTextI18n", "SwitchIntDef"})
    public void onEventMainThread(PlayerEvent event) {
        switch (event.getType()) {
            case PlayerEvent.EVENT_STOP: {
                // A Boolean true extra marks a stop with a pending loader and keeps the titles and
                // play button as they are.
                boolean onStopLoader = event.getExtra() instanceof Boolean && (Boolean) event.getExtra();
                if (!onStopLoader) {
                    updateTitles(getPlayerManager().getCurrentMetadata(), "EVENT_STOP");
                }
                updateSleepTimerIcon();
                coverSwitcher.showCover(null, separatorText);
                updateCoverArt(null);

                coverArtBlur.setImageBitmap(null);
                coverArtBlur.setVisibility(View.GONE);

                coverArtSmall.setImageBitmap(null);
                coverArtSmall.setVisibility(View.GONE);

                coverArtMain.setVisibility(View.VISIBLE);
                coverDivider.setVisibility(coverArtMain.getVisibility());
                coverArtMain.setImageBitmap(getPlayerManager().getLogoLarge());
                updateStationButtons();
                updateUiOnStop(onStopLoader);
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
                updateSearchControls("EVENT_STOP");
                break;
            }
            // Progress update from the player; skipped while the user is dragging.
            case 2: {
                if (!volumeTracking) {
                    seekBar.setProgress(event.getIntData(0));
                }
                break;
            }
            case PlayerEvent.EVENT_PAUSE: {
                setStopButtonState(true);
                loadingProgress.setVisibility(View.GONE);
                playPauseButton.setEnabled(true);
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer_paused);
                updateContentDescriptions("EVENT_PAUSE");
                break;
            }
            case PlayerEvent.EVENT_RESUME: {
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
                setStopButtonState(false);
                updateTitlesClear("EVENT_RESUME");
                updateContentDescriptions("EVENT_RESUME");
                break;
            }
            case PlayerEvent.EVENT_META_CHANGE: {
                Object streamMeta = event.getData();
                if (streamMeta instanceof TrackTitle) {
                    updateTitles((TrackTitle) streamMeta, "EVENT_META_CHANGE");
                    if (favSongsTable != null) {
                        TrackTitle metaData = getPlayerManager().getCurrentMetadata();
                        if (metaData != null && metaData.getArtist() != null && metaData.getTitle() != null) {
                            favSongsTable.isPresentInFav(metaData.getArtist(), metaData.getTitle(), PlayerFragment.this::onFavCallback);
                        } else {
                            onFavCallback(false);
                        }
                    }
                }
                logPlayerEvent("EVENT_META_CHANGE");
                break;
            }
            case PlayerEvent.EVENT_PROGRESS_MAX_UPDATE: {
                progressBar.setMax(event.getIntData(0));
                seekBar.setMax(event.getIntData(0));
                break;
            }
            case PlayerEvent.EVENT_ERROR: {
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
                randomButton.setEnabled(true);
                // Error code 19 only resets the timer icon and the random button; every other code
                // clears the covers and views, and only code 17 skips the toast.
                if (event.getIntData(0) != 19) {
                    coverSwitcher.showCover(null, separatorText);
                    updateCoverArt(null);

                    coverArtBlur.setImageBitmap(null);
                    coverArtBlur.setVisibility(View.GONE);

                    coverArtSmall.setImageBitmap(null);
                    coverArtSmall.setVisibility(View.GONE);

                    coverArtMain.setVisibility(View.VISIBLE);
                    coverDivider.setVisibility(coverArtMain.getVisibility());
                    coverArtMain.setImageBitmap(getPlayerManager().getLogoLarge());
                    updateStationButtons();

                    playPauseButton.setCurrentAsPlay("EVENT_ERROR");
                    playPauseButton.setEnabled(true);
                    resetViews();
                    updateTitlesClear("EVENT_ERROR");

                    if (isAdded() && getActivity() != null && event.getIntData(0) != 17) {
                        String defaultMessage = getResources().getString(R.string.player_error_default);
                        // A String extra is shown as is; anything else shows the default error
                        // text.
                        String message = event.getExtra() instanceof String ? (String) event.getExtra() : defaultMessage;
                        ToastUtils.showToast(getActivity().getApplicationContext(), message, false);
                    }
                }
                break;
            }
            case PlayerEvent.EVENT_BUFF_START: {
                loadingProgress.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
                setStopButtonState(false);
                updateFavButtonState();
                scheduleBitrateUpdate();
                updateTitles(getPlayerManager().getCurrentMetadata(), "EVENT_BUFF_START");
                updateContentDescriptions("EVENT_BUFF_START");
                break;
            }
            // Ignored while the manager reports a negative position.
            case PlayerEvent.EVENT_MAX_TIME_UPDATE: {
                int position = getPlayerManager().getCurrentPosition();
                if (position >= 0) {
                    progressBar.setProgress(event.getIntData(0));
                    progressBar.setMax(getPlayerManager().getDuration());
                    seekBar.setMax(getPlayerManager().getDuration());
                    if (!volumeTracking && getPlayerManager().isPlaying()) {
                        seekBar.setProgress(position);
                    }
                }
                break;
            }
            case PlayerEvent.EVENT_PLAYBACK_START: {
                updateTitles(getPlayerManager().getCurrentMetadata(), "EVENT_PLAYBACK_START");
                updateFavButtonState();
                loadingProgress.setVisibility(View.GONE);
                playPauseButton.setEnabled(true);
                sleepTimerIcon.setImageResource(R.drawable.ic_sleep_timer);
                setStopButtonState(false);
                logPlayerEvent("EVENT_PLAYBACK_START");
                updateContentDescriptions("EVENT_PLAYBACK_START");
                break;
            }
            case PlayerEvent.EVENT_ARTWORK: {
                // With no player object any artwork is cleared and the logo view is shown.
                if (getPlayerManager().getPlayer() == null) {
                    coverSwitcher.showCover(null, separatorText);
                    updateCoverArt(getPlayerManager().getArtworkLarge());
                    coverArtBlur.setImageBitmap(null);
                    coverArtBlur.setVisibility(View.GONE);
                    coverArtSmall.setImageBitmap(null);
                    coverArtSmall.setVisibility(View.GONE);
                    coverArtMain.setVisibility(View.VISIBLE);
                    coverDivider.setVisibility(coverArtMain.getVisibility());
                    break;
                }
                Bitmap trackCover = getPlayerManager().getLastArtwork();
                Bitmap promoCover = getPlayerManager().getStationBanner();
                coverArtSmall.setImageBitmap(promoCover);
                coverArtBlur.setImageBitmap(trackCover);

                // Precedence: banner over track art over logo. Track art fades in over 250 ms.
                if (promoCover != null) {
                    coverArtSmall.setVisibility(View.VISIBLE);
                    coverArtMain.setVisibility(View.GONE);
                    coverArtBlur.setVisibility(View.GONE);
                    coverDivider.setVisibility(coverArtMain.getVisibility());
                } else {
                    coverArtSmall.setVisibility(View.GONE);
                    if (trackCover == null) {
                        coverArtMain.setVisibility(View.VISIBLE);
                        coverArtBlur.setVisibility(View.GONE);
                        coverDivider.setVisibility(coverArtMain.getVisibility());
                    } else {
                        coverArtMain.setVisibility(View.GONE);
                        coverDivider.setVisibility(coverArtMain.getVisibility());
                        coverArtBlur.setVisibility(View.VISIBLE);
                        coverArtBlur.setAlpha(0.0F);
                        coverArtBlur.animate().setDuration(250L).alpha(1.0F)
                                .setInterpolator(new AccelerateInterpolator()).start();
                    }
                }
                // The switcher gets the event's bitmap with its tag, or the empty state with the
                // separator tag.
                if (event.getData() != null) {
                    coverSwitcher.showCover((Bitmap) event.getData(), event.getTag());
                } else {
                    coverSwitcher.showCover(null, separatorText);
                }
                updateCoverArt(getPlayerManager().getArtworkLarge());
                break;
            }
            case PlayerEvent.EVENT_PLAY_DATA: {
                if (event.getData() instanceof Station) {
                    station = (Station) event.getData();
                    updateTitles(getPlayerManager().getCurrentMetadata(), "EVENT_PLAY_DATA_TAG");
                    updateFavButtonState();
                }

                // Bitrate and titles refresh for every play-data event, even when the data is not
                // a Station.
                scheduleBitrateUpdate();
                updateTitlesClear("EVENT_PLAY_DATA_TAG");

                if (getActivity() != null) {
                    refreshFeatureFlags(true);
                    updateSearchControls("EVENT_PLAY_DATA");
                }
                break;
            }
            case PlayerEvent.EVENT_CLEAR_SLEEP_MODE: {
                updateSleepTimerIcon();
                break;
            }
            case PlayerEvent.EVENT_ONREADY: {
                updateTitles(getPlayerManager().getCurrentMetadata(), "EVENT_ON_READY");
                scheduleBitrateUpdate();
                updateSearchControls("EVENT_ON_READY");
                randomButton.setEnabled(true);
                logPlayerEvent("EVENT_ON_READY");
                break;
            }
            case PlayerEvent.EVENT_BUFFERING_PROGRESS: {
                updateTitlesClear("EVENT_BUFFERING_PROGRESS");
                logPlayerEvent("EVENT_BUFFERING_PROGRESS");
                break;
            }
            case PlayerEvent.EVENT_PAUSE_WAIT_TIME: {
                updateTitlesClear("EVENT_PAUSE_WAIT_TIME");
                break;
            }
            case PlayerEvent.EVENT_CAST_VOLUME: {
                if (event.getData() != null) {
                    // The data is a Double from 0 to 1, so 0.4 on a bar with max 150 gives 60.
                    double volume = (Double) event.getData();
                    double max = volumeSeekBar.getMax();
                    volumeSeekBar.updateProgress((int) (max * volume), volumeSeekBar.getMax());
                }
                break;
            }
            case PlayerEvent.EVENT_CAST_DISCONNECT: {
                updateProgressVolume("EVENT_CAST_DISCONNECT");
                // After a disconnect the local volume and flags are re-read, and with the first
                // flag on the position bar is enabled again.
                refreshFeatureFlags(true);
                if (lrpEnabled) {
                    promoOverlay.setVisibility(View.VISIBLE);
                    seekBar.setEnabled(true);
                }
                break;
            }
            case PlayerEvent.EVENT_UPDATE_UI: {
                updateUiFromService("EVENT_UPDATE_UI");
                break;
            }
            case PlayerEvent.EVENT_SET_SLEEP_MODE: {
                updateSleepTimerIcon();
                break;
            }
            case PlayerEvent.EVENT_RETRY: {
                updateTitlesClear("EVENT_RETRY");
                break;
            }
            case PlayerEvent.EVENT_ARTWORK_BANNER: {
                Bitmap promoCover = getPlayerManager().getStationBanner();
                coverArtSmall.setImageBitmap(promoCover);
                coverArtSmall.setVisibility(promoCover == null ? View.GONE : View.VISIBLE);
                if (promoCover != null) {
                    coverArtMain.setVisibility(View.GONE);
                    coverArtBlur.setVisibility(View.GONE);
                    coverDivider.setVisibility(coverArtMain.getVisibility());
                }
                break;
            }
            case PlayerEvent.EVENT_ARTWORK_LOGO_FULL: {
                updateCoverArt(getPlayerManager().getArtworkLarge());
                break;
            }
            case 46: {
                // Shows only the station logo, fading it in, or falls back to the default cover
                // when there is no logo.
                Bitmap logo = getPlayerManager().getLogoLarge();
                coverArtBlur.setImageBitmap(null);
                coverArtBlur.setVisibility(View.GONE);
                coverArtSmall.setImageBitmap(null);
                coverArtSmall.setVisibility(View.GONE);
                coverArtMain.setImageBitmap(logo);
                coverArtMain.setVisibility(View.VISIBLE);
                coverDivider.setVisibility(coverArtMain.getVisibility());
                updateStationButtons();
                if (logo != null) {
                    coverArtMain.setAlpha(0.0F);
                    coverArtMain.animate().setDuration(250L).alpha(1.0F)
                            .setInterpolator(new AccelerateInterpolator()).start();
                } else {
                    updateCoverArt(null);
                }
                break;
            }
            case 49: {
                if (isAdded() && getActivity() != null) {
                    ToastUtils.showToast(getActivity().getApplicationContext(), R.string.player_media_presentation_end_message, false);
                }
                break;
            }
            default:
                break;
        }

        // Read into a local so a detach during handling cannot null it between the check and the
        // call.
        PlayerCallback handler = playerEventHandler;
        if (handler != null) {
            handler.onPlayerCallback(event);
        }
    }

    /**
     * Result of a favourite-song lookup; it is ignored after detach.
     */
    public void onFavCallback(boolean isFavoriteStation) {
        if (isAdded()) {
            isFavorite = isFavoriteStation;
            updateFavButtonImage("onFavCallback");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep-screen-on is dropped while paused, and onResume puts back the saved flag.
        rootLayout.setKeepScreenOn(false);
        titleText.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again so the stop listener sits on the spinner of the current view.
        loadingProgress = rootLayout.findViewById(R.id.loadingProgress);
        loadingProgress.setOnClickListener(stopClickListener);

        resumed = true;
        updateUiFromService("onResume");
        updateProgressVolume("onResume");
        rootLayout.setKeepScreenOn(keepScreenOn);
        // The search container and favButton take turns: when search is enabled favButton is
        // hidden.
        searchContainer.setVisibility(Prefs.get(searchContainer.getContext()).isSearchEnabled() ? View.VISIBLE : View.GONE);
        favButton.setVisibility(searchContainer.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        resumed = false;
        // Saves the keep-screen flag and any pending Spotify track for recreation.
        outState.putBoolean("keepScreenOn", keepScreenOn);
        outState.putString("spotifySearchTrack", spotifySearchTrack);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: bus registration, the settings observer, the session watcher and the
        // sleep timer listener.
        SyncEventBus.getBus().register(this);
        //noinspection ConstantConditions
        if (getContext() != null) {
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
        mediaSessionHelper.start(this::reloadPlayer);

        SleepTimer.getInstance().addListener(PlayerFragment.this, "PlayerFragment.onStart");
    }

    @Override
    public void onStop() {
        // Undoes each registration made in onStart; a failing observer removal is ignored.
        SyncEventBus.getBus().unregister(this);
        try {
            //noinspection ConstantConditions
            if (getContext() != null) {
                getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            }
        } catch (Exception ignore) {
        }

        mediaSessionHelper.stop();

        SleepTimer.getInstance().removeListener(PlayerFragment.this, "PlayerFragment.onStop");
        super.onStop();
    }

    @Override
    public void onStatus(boolean bottomSheetShowing, boolean stationChanged) {
        // Marks the first play-status prompt as shown once the bottom sheet is not showing and the
        // host is active.
        if (isAdded() && !bottomSheetShowing && getActivity() instanceof ActivityThemed && ((ActivityThemed) getActivity()).isActive() && !getActivity().isFinishing()) {
            Prefs.get(getActivity()).putBoolean("user_play_status_first_show", false);
        }
    }

    /**
     * Back on the TV player: the fragment keeps nothing open that back would close first, so the
     * screen may finish.
     */
    public boolean handleBack() {
        return true;
    }

    /**
     * A key press or touch on the hosting screen counts as the user's last interaction.
     */
    public void onUserInteraction() {
        com.hv.galsarel.helpers.UserActivityTracker.getInstance().notifyInteraction();
    }
}
