/*
 * Shows a bottom-sheet context menu for one station and reports the chosen action back through the
 * fragment result API. newInstance packs the station, a request key and a mini-player flag into
 * the arguments. onCreateView unpacks them, builds the header view, the queue buttons and a list
 * of menu rows, and wires listeners from the player manager, a favourite-song view model and the
 * station repository so that row icons and titles follow live state. Every tap goes through
 * handleMenuAction, which runs any local side effect and then posts a result bundle under the
 * request key. The static listener helpers let a host turn that bundle back into a Station and an
 * action value.
 */
package app.dialog;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.ActionDelayGate;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.StationItemViewSimple;
import com.hv.galsarel.services.PlayerService;

import ads.PlayerManager;

import app.base.TabletBottomSheet;
import app.contextmenu.ContextMenuItem;
import app.contextmenu.FavSongChangeModel;
import app.contextmenu.FavSongChangeModelFactory;
import app.contextmenu.ItemAdapter;
import app.cover.ToastUtils;
import app.fragments.FragmentName;
import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.player3.TrackTitle;
import app.sleep.SleepTimer;
import app.sleep.SleepTimerListener;
import app.storage.Station;
import app.storage.StationRepository;
import app.theme.ThemeHelper;

import java.util.ArrayList;

@FragmentName(simpleFragmentName = "Context Menu")
public class StationContextMenuFragment extends TabletBottomSheet implements SleepTimerListener {

    /**
     * Always passes false for the mini-player flag, so a menu opened this way never has the
     * QUALITY, SPOTIFY, FAV_META or STREAM_SOURCE rows. The dialog is shown on the parent's parent
     * fragment manager, which is the same manager handleMenuAction posts to, so pair this with
     * setFragmentResultListener using the same key.
     */
    public static void showMenu(@NonNull Fragment parent, @NonNull Station station, @NonNull String tag, String requestKey) {
        StationContextMenuFragment fragment = StationContextMenuFragment.newInstance(station, requestKey, false);
        fragment.show(parent.getParentFragmentManager(), tag);
    }

    /**
     * Registers on the activity's support fragment manager, so it only receives results when the
     * dialog's parent fragment manager is that manager. Results are dropped if no Station can be
     * read from the bundle or the listener is null. Otherwise the action value and the whole
     * bundle, including the delay flag and delay time, are handed on.
     */
    public static void setResultListener(@NonNull AppCompatActivity activity, @Nullable StationContextMenuFragment.MenuResultListener resultListener, String requestKey) {
        activity.getSupportFragmentManager().setFragmentResultListener(requestKey, activity, (resultKey, result) -> {
            Station station = BaseEntry.fromBundle(result, Station.class);
            if (station == null || resultListener == null) {
                return;
            }

            resultListener.onMenuAction(station, result.getInt("AppBottomContextMenuValue"), result);
        });
    }

    /**
     * Same as setResultListener, but registered on the parent fragment's parent fragment manager
     * with the parent as lifecycle owner. This matches the manager that showMenu shows the dialog
     * on.
     */
    public static void setFragmentResultListener(@NonNull Fragment parent, @Nullable StationContextMenuFragment.MenuResultListener resultListener, String requestKey) {
        parent.getParentFragmentManager().setFragmentResultListener(requestKey, parent, (resultKey, result) -> {
            Station station = BaseEntry.fromBundle(result, Station.class);
            if (station == null || resultListener == null) {
                return;
            }

            resultListener.onMenuAction(station, result.getInt("AppBottomContextMenuValue"), result);
        });
    }

    public static void clearResultListener(@NonNull AppCompatActivity activity, String requestKey) {
        activity.getSupportFragmentManager().clearFragmentResultListener(requestKey);
    }

    public static void clearFragmentResultListener(@NonNull Fragment parent, String requestKey) {
        parent.getParentFragmentManager().clearFragmentResultListener(requestKey);
    }

    /**
     * onCreateView reads these three arguments back. The station is stored with its own
     * saveToBundle keys, next to "request_key" and "isFromMiniPlayer".
     */
    public static StationContextMenuFragment newInstance(@NonNull Station item, String request, boolean isFromMiniPlayer) {
        StationContextMenuFragment dialogFragment = new StationContextMenuFragment();
        Bundle bundle = new Bundle();
        item.saveToBundle(bundle);
        bundle.putString("request_key", request);
        bundle.putBoolean("isFromMiniPlayer", isFromMiniPlayer);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Stays null unless the arguments held a station, which is why the view-model observer,
     * updateFavItem and the repository callbacks check it or are only set up after it exists.
     */
    private ItemAdapter adapter;

    private String requestKey;
    /**
     * Starts as the copy from the arguments and is replaced whenever a repository lookup returns a
     * record. handleMenuAction acts on this field and writes it into every result.
     */
    private Station station;
    private ContentObserver favObserver;
    private boolean fromMiniPlayer;
    /**
     * Only set when the host activity is an ActivityThemed. onDestroyView clears it after removing
     * its listeners.
     */
    private PlayerManager playerController;
    private FavSongChangeModel viewModel;
    /**
     * onCreateView gives it a context before any query, and updateFavItem later takes its theme
     * context from it.
     */
    private final StationRepository stationManager = new StationRepository();

    public StationContextMenuFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_bottom_context_menu, container, false);

        stationManager.setContext(inflater.getContext());
        StationItemViewSimple stationView = root.findViewById(R.id.stationView);

        // These player listeners are registered before the arguments are read and the view model
        // is built. Their callbacks therefore check viewModel for null.
        if (getActivity() instanceof ActivityThemed) {
            playerController = ((ActivityThemed) getActivity()).getPlayerManager();
            // When the playing station changes, the view model is moved to that station. A null
            // station clears both the item and the song keys.
            playerController.setStationListener(item -> {
                refreshContent();
                if (viewModel != null) {
                    if (item == null) {
                        viewModel.setItemAndKeys(null, null);
                    } else {
                        viewModel.setItem(item);
                    }
                }
            });
            // Keeps the view model's song keys in line with the current track's artist and title,
            // so the FAV_META row can show whether that song is a favourite.
            playerController.setMetadataListener(item -> {
                refreshContent();
                if (viewModel != null) {
                    if (item == null) {
                        viewModel.setSongKeys(null, null);
                    } else {
                        viewModel.setSongKeys(item.getArtist(), item.getTitle());
                    }
                }
            });
        }

        // Without arguments or an attached activity, only the bare layout is returned: no rows, no
        // adapter and no observers.
        if (getArguments() != null && getActivity() != null) {

            fromMiniPlayer = getArguments().getBoolean("isFromMiniPlayer", false);
            requestKey = getArguments().getString("request_key");
            station = BaseEntry.fromBundle(getArguments(), Station.class);

            if (station != null) {
                // The provider is scoped to this fragment, and the factory receives the station
                // from the arguments.
                viewModel = new ViewModelProvider(this, new FavSongChangeModelFactory(getActivity().getApplication(), station)).get(FavSongChangeModel.class);
                // true shows the remove text with a full heart; false and null both show the add
                // text with an empty heart.
                viewModel.getFavStatus().observe(this, item -> {
                    if (adapter != null) {
                        // The FAV_META entry is only added when opened from the mini player.
                        int i = adapter.indexOfItemId(LocalMenuAction.FAV_META);
                        if (item != null) {
                            adapter.updateItemState(i,
                                    item ? com.hv.galsarel.translations.R.string.player_notify_del_song_to_fav : com.hv.galsarel.translations.R.string.player_notify_add_song_to_fav,
                                    item ? R.drawable.ic_heart_full_gray_24dp : R.drawable.ic_heart_border_gray_24dp,
                                    true
                            );
                        } else {
                            adapter.updateItemState(i,
                                    com.hv.galsarel.translations.R.string.player_notify_add_song_to_fav,
                                    R.drawable.ic_heart_border_gray_24dp,
                                    true
                            );
                        }
                    }
                });
                // Seeds the view model with whatever is playing right now, because the player
                // listeners only fire on later changes.
                if (playerController != null) {
                    viewModel.setItemAndKeys(playerController.getCurrentStation(), playerController.getCurrentMetadata());
                }
                stationView.setTitle(station.name);
                stationView.setSubtitle(station.subname);
                stationView.setStation(station);
                stationView.setActionListener(new StationItemViewSimple.SimpleActionListener() {
                    @Override
                    public void onSpotifyClick() {
                        PlayerService.runOnService(PlayerService::addSpotifyTrack);
                    }

                    @Override
                    public void onFavSongClick() {
                        if (playerController != null && viewModel != null) {
                            viewModel.updateFav(playerController.getCurrentMetadata());
                        }
                    }
                });
                // Both inline header buttons are hidden here, even though their listener and icons
                // are still set below.
                stationView.getSpotifyAction().setVisibility(View.GONE);
                stationView.getFavSongAction().setVisibility(View.GONE);
                stationView.renderAll();
                stationView.setTextEndMargin(0);
                stationView.getSpotifyAction().setImageResource(R.drawable.spotify_gray_mod_24_dp);
                stationView.getFavSongAction().setImageResource(R.drawable.ic_heart_border_gray_24dp);


                boolean isPlayerActivity = getActivity() instanceof PlayerActivity;

                View queuePrev = root.findViewById(R.id.queuePrev);
                View queue = root.findViewById(R.id.queue);
                View queueNext = root.findViewById(R.id.queueNext);
                ImageView openPlayer = root.findViewById(R.id.openPlayer);

                openPlayer.setImageResource(isPlayerActivity ? R.drawable.ic_baseline_fullscreen_exit : R.drawable.ic_baseline_fullscreen);

                // The literal values match LocalMenuAction QUEUE (14), PREV (15), NEXT (16) and
                // OPEN_PLAYER (17). PREV and NEXT leave the dialog open.
                queuePrev.setOnClickListener(v -> handleMenuAction(15));
                queue.setOnClickListener(v -> handleMenuAction(14));
                queueNext.setOnClickListener(v -> handleMenuAction(16));
                openPlayer.setOnClickListener(v -> handleMenuAction(17));

                ThemeHelper.setRippleBackgrounds(queuePrev, queue, queueNext, openPlayer);

                // Rows are appended in display order: website, favourite toggle, quality, alarm,
                // sleep timer, the two song rows, shortcut, share, stream source and report. The
                // conditions below decide which of them appear.
                ArrayList<ContextMenuItem> menuItems = new ArrayList<>();

                // A website row needs a non-local station with a URL. It uses the station's label
                // as its text when one is set, and the default website string otherwise.
                if (!station.isUserLocalStation() && !TextUtils.isEmpty(station.url)) {
                    if (TextUtils.isEmpty(station.label)) {
                        menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.player_menu_website, R.drawable.ic_public_white_v_24, LocalMenuAction.WEBSITE));
                    } else {
                        menuItems.add(new ContextMenuItem(station.label, R.drawable.ic_public_white_v_24, LocalMenuAction.WEBSITE));
                    }
                }

                if (station.isFav()) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.favorites_context_delete, R.drawable.ic_favorite_white_24dp, LocalMenuAction.FAV));
                } else {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.station_action_fav_add, R.drawable.ic_favorite_outline_white_24dp, LocalMenuAction.FAV));
                }

                if (fromMiniPlayer) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.player_menu_quality, getBitrateIcon(inflater.getContext(), station.stream_bitrate, station.stream_format), LocalMenuAction.QUALITY));
                }

                menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.station_action_set_alarm, R.drawable.outline_alarm_add, LocalMenuAction.ALARM));
                // The icon reflects whether the timer is already running when the menu opens.
                // updateSleepTimerItem keeps it in step after that.
                menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.station_action_sleep_timer_start, SleepTimer.getInstance().isRunning() ? R.drawable.ic_sleep_timer_zzz_24dp_animated : R.drawable.menu_ic_sleep_timer_zzz , LocalMenuAction.SLEEP));

                if (fromMiniPlayer) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.player_menu_spotify, R.drawable.spotify_gray_mod_24_dp, LocalMenuAction.SPOTIFY));
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.player_notify_add_song_to_fav, R.drawable.ic_heart_border_gray_24dp, LocalMenuAction.FAV_META));
                }

                // Pinned shortcuts need API 26 or higher, the same check handleMenuAction repeats
                // before creating one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.station_add_shortcut, R.drawable.app_shortcut, LocalMenuAction.SHORTCUT));
                }

                if (!station.isUserLocalStation()) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.player_menu_share, R.drawable.ic_forward_arrows, LocalMenuAction.SHARE));
                }

                if (fromMiniPlayer) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.station_action_stream_source_label, R.drawable.ic_link, LocalMenuAction.STREAM_SOURCE));
                }

                if (!station.isUserLocalStation()) {
                    menuItems.add(new ContextMenuItem(com.hv.galsarel.translations.R.string.report_list_title, R.drawable.ic_warning_white_24dp, LocalMenuAction.REPORT));
                }

                RecyclerView recyclerView = root.findViewById(R.id.recycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
                // With no item animator, the icon and title updates from updateFavItem and
                // updateSleepTimerItem swap in place without a change animation.
                recyclerView.setItemAnimator(null);

                // Each row's style field holds its LocalMenuAction value, so it is passed straight
                // on as the action.
                adapter = new ItemAdapter(menuItems).setListener(item -> handleMenuAction(item.style));
                recyclerView.setAdapter(adapter);

                // On any repository change, the station is looked up again by URI. A found record
                // replaces the field before the FAV row is redrawn, and a missing record keeps the
                // old copy.
                favObserver = stationManager.registerObserver(() -> stationManager.selectStationAsync(station.uri, item -> {
                    if (item != null) {
                        station = item;
                    }

                    updateFavItem();
                }));

                // An initial lookup, so the FAV row reflects the stored record rather than only
                // the copy from the arguments.
                stationManager.selectStationAsync(station.uri, item -> {
                    if (item != null) {
                        station = item;
                    }

                    updateFavItem();
                });

            }

            refreshContent();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the repository observer and detaches the player listeners, so no callback
        // reaches this fragment after its view is gone.
        if (favObserver != null) {
            stationManager.unregisterObserver(favObserver);
        }

        if (playerController != null) {
            playerController.clearStationListener();
            playerController.clearMetadataListener();
        }
        playerController = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so tick updates only arrive while the
        // dialog is visible.
        SleepTimer.getInstance().addListener(this, "AppStationContextMenu.onStart");
    }

    @Override
    public void onStop() {
        SleepTimer.getInstance().removeListener(this, "AppStationContextMenu.onStop");
        super.onStop();
    }

    private void refreshContent() {
        refreshHook();
    }


    private void refreshHook() {
    }

    private void handleMenuAction(int value) {

        // Marks the actions whose receiver is told, through the result bundle, to wait before
        // acting.
        boolean delay = value == LocalMenuAction.REPORT ||
                value == LocalMenuAction.DO_SONG_QUALITY ||
                value == LocalMenuAction.ALARM ||
                value == LocalMenuAction.QUEUE ||
                value == LocalMenuAction.OPEN_PLAYER ||
                value == LocalMenuAction.WEBSITE ||
                value == LocalMenuAction.STREAM_SOURCE;

        // Every action except NEXT and PREV closes the sheet first. Skipping queue entries
        // therefore keeps the menu open for repeated taps.
        if (value != LocalMenuAction.NEXT && value != LocalMenuAction.PREV) {
            dismissAllowingStateLoss();
        }

        // Only the repository is changed here. The FAV row itself is refreshed by the repository
        // observer.
        if (value == LocalMenuAction.FAV) {
            stationManager.changeFavStatus(station, "AppBottomContextMenu", null, "player_menu");
        } else if (value == LocalMenuAction.SHORTCUT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() != null) {
                PlayerManager.createPinnedShortcut(getActivity(), station);
            }
        } else if (value == LocalMenuAction.PLAY_STOP) {
            if (getActivity() != null && isAdded()) {
                // If the gate reports this key as blocked, the method returns early and no result
                // is posted for this tap.
                if (ActionDelayGate.Companion.getInstance().isBlocked("StationContextMenu.PlayStop", getActivity())) {
                    return;
                }

                if (playerController != null) {
                    // Tapping the station that is already playing stops it. Any other station
                    // starts the player service after pending queue changes are committed.
                    if (playerController.isCurrentStation(station)) {
                        playerController.stopPlayback("context_menu");
                    } else {
                        getQueueManager().commitIfPending();
                        ServiceUtil.startPlayerForeground(
                                getActivity(),
                                new StationStartParams.Builder()
                                    .setAction(0)
                                    .setStation(station)
                                    .setSource("context_menu")
                                    .build()
                        );
                    }
                }
            }
        } else if (value == LocalMenuAction.SPOTIFY) {
            if (getActivity() != null && isAdded()) {
                // With a stored token, the current track is added through the service. Without
                // one, the raw title is parked on the activity and a login is started. In both
                // paths a missing or blank track shows a toast instead.
                if (Prefs.getInstance(getActivity()).hasSpotifyToken()) {
                    TrackTitle trackTitle = playerController.getCurrentMetadata();
                    if (trackTitle == null || trackTitle.isBlank()) {
                        ToastUtils.showToast(getActivity(), com.hv.galsarel.translations.R.string.toast_no_song_meta_info, false);
                    } else {
                        PlayerService.runOnService(PlayerService::addSpotifyTrack);
                    }
                } else if (getActivity() instanceof ActivityThemed) {
                    TrackTitle trackTitle = playerController.getCurrentMetadata();
                    if (trackTitle == null || trackTitle.isBlank()) {
                        ToastUtils.showToast(getActivity(), com.hv.galsarel.translations.R.string.toast_no_song_meta_info, false);
                    } else {
                        ((ActivityThemed) getActivity()).pendingSpotifyAction = (playerController.getCurrentMetadata() != null && trackTitle.getRawTitle() != null ? trackTitle.getRawTitle() : null);
                        ((ActivityThemed) getActivity()).startSpotifyLogin();
                    }
                }
            }
        } else if (value == LocalMenuAction.FAV_META) {
            if (playerController != null && viewModel != null) {
                TrackTitle trackTitle = playerController.getCurrentMetadata();
                // Needs a non-blank current track. The heart row then updates through the view
                // model's favourite status.
                if (trackTitle == null || trackTitle.isBlank()) {
                    ToastUtils.showToast(getActivity(), com.hv.galsarel.translations.R.string.toast_no_song_meta_info, false);
                } else {
                    viewModel.updateFav(trackTitle);
                }
            }
        }

        // The result always carries the action value, a delay time, the delay flag and the
        // station. setResultListener and setFragmentResultListener read the value and the station
        // back from it.
        Bundle result = new Bundle();
        result.putInt("AppBottomContextMenuValue", value);
        // The delay is the exit animation time minus 200. For example, an exit time of 350 gives
        // 150, and an exit time below 200 gives a negative value.
        int delaySome = getResources().getInteger(R.integer.bottom_dialog_anim_exit_time) - 200;
        result.putInt("AppBottomContextMenuDelayedTime", delaySome);
        result.putBoolean("AppBottomContextMenuDelayed", delay);
        station.saveToBundle(result);
        getParentFragmentManager().setFragmentResult(requestKey, result);
    }

    /**
     * Assumes an attached activity whose application is GalsarelApp.
     */
    private QueueManager getQueueManager() {
        return ((GalsarelApp) getActivity().getApplication()).getQueueManager();
    }

    /**
     * Needs an attached fragment, an adapter and a station. It swaps the FAV row's title and heart
     * icon to match station.isFav(), tinted with the theme's primary colour.
     */
    private void updateFavItem() {
        if (adapter == null || station == null || !isAdded()) {
            return;
        }

        Context context = stationManager.getContext();
        int iconColor = ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary);
        boolean isFav = station.isFav();
        int stateId = adapter.indexOfItemId(LocalMenuAction.FAV);

        adapter.updateItemIcon(stateId,
                isFav ? com.hv.galsarel.translations.R.string.favorites_context_delete : com.hv.galsarel.translations.R.string.station_action_fav_add,
                ThemeHelper.tintDrawable(
                        ContextCompat.getDrawable(context, isFav ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_outline_white_24dp
                ), iconColor)
        );
    }

    /**
     * Builds a drawable name from the bitrate and a format family. Bitrate "128" with format
     * "AAC+" lowercases to contain "aac" and looks up ic_bitrate_128_aac. A format matching none
     * of the checks falls back to mp3.
     */
    public static Drawable getBitrateIcon(@NonNull Context context, @Nullable String bitrate, @Nullable String format) {
        // White in dark mode, otherwise a fixed grey.
        int color = ThemeHelper.isDarkMode(context) ? Color.WHITE : 0xff757575;

        int iconId = 0;
        if (bitrate != null && format != null) {
            String formatString = "mp3";

            if (format.toLowerCase().contains("aac")) {
                formatString = "aac";
            } else if (format.toLowerCase().contains("ogg")) {
                formatString = "ogg";
            } else if (format.toLowerCase().contains("flac")) {
                formatString = "flac";
            }

            // getIdentifier returns 0 when no such drawable exists. That case, and a null bitrate
            // or format, both fall back to ic_bitrate_default.
            iconId = context.getResources().getIdentifier(
                    "ic_bitrate_" + bitrate + "_" + formatString, "drawable", context.getPackageName()
            );
        }

        Drawable drawable = ContextCompat.getDrawable(context, iconId == 0 ? R.drawable.ic_bitrate_default : iconId);

        return ThemeHelper.tintDrawable(drawable, color);
    }

    public interface MenuResultListener {
        /**
         * value is one of the LocalMenuAction constants. extraData is the full result bundle,
         * including "AppBottomContextMenuDelayed" and "AppBottomContextMenuDelayedTime".
         */
        void onMenuAction(Station station, int value, Bundle extraData);
    }

    public void refresh() {
        refreshHook();
    }

    @Override
    public void onTick(String timeString) {
        updateSleepTimerItem();
    }

    @Override
    public void onFinish() {
        updateSleepTimerItem();
    }

    /**
     * Picks the title and icon from the timer's running state. It only notifies the adapter when
     * one of them differs, so ticks that change nothing cause no rebind.
     */
    private void updateSleepTimerItem() {
        var sleepTimerItem = adapter.findItemById(LocalMenuAction.SLEEP);
        if (sleepTimerItem != null) {
            int timerIconWhenStopped = R.drawable.menu_ic_sleep_timer_zzz;
            int timerIconWhenStarted = R.drawable.ic_sleep_timer_zzz_24dp_animated;
            int newIconRes = SleepTimer.getInstance().isRunning() ? timerIconWhenStarted : timerIconWhenStopped;
            int textResStart = com.hv.galsarel.translations.R.string.station_action_sleep_timer_start;
            int textResStop = com.hv.galsarel.translations.R.string.station_action_sleep_timer_stop;
            int newTitleRes = SleepTimer.getInstance().isRunning() ? textResStop : textResStart;
            if (sleepTimerItem.iconRes != newIconRes || newTitleRes != sleepTimerItem.titleRes) {
                sleepTimerItem.iconRes = newIconRes;
                sleepTimerItem.titleRes = newTitleRes;
                adapter.notifyItemChangedById(LocalMenuAction.SLEEP);
            }
        }
    }

    /**
     * Each value serves both as a menu item id and as the result value, so values must stay
     * unique.
     */
    public static class LocalMenuAction {
        public static final int FAV = 3;
        public static final int SHARE = 4;
        public static final int REPORT = 5;
        public static final int SHORTCUT = 6;
        public static final int PLAY_STOP = 10;
        public static final int SPOTIFY = 11;
        public static final int FAV_META = 12;
        public static final int DO_SONG_QUALITY = 13;
        /**
         * QUEUE, PREV, NEXT and OPEN_PLAYER are also used as literal numbers for the header
         * buttons in onCreateView. Changing a value here means changing it there as well.
         */
        public static final int QUEUE = 14;
        public static final int WEBSITE = 9;
        public static final int QUALITY = 8;
        public static final int ALARM = 1;
        public static final int SLEEP = 2;
        public static final int PREV = 15;
        public static final int NEXT = 16;
        /**
         * Private, so only code inside this class can refer to these two by name. Result listeners
         * elsewhere receive them as plain int values.
         */
        private static final int OPEN_PLAYER = 17;
        private static final int STREAM_SOURCE = 18;
    }
}
