/*
 * Shows play history as a date-sectioned list loaded by a CursorLoader, newest first, and lets the
 * user act on songs. A tap opens a five-entry context menu. The chosen position comes back as a
 * fragment result and triggers a SpotifyHelper add, a search, station playback, sharing or
 * copying. A long press starts multi-select with ActionModeCallback, which shares checked songs or
 * asks to delete them; both delete confirmations return under the message_recent_songs key. The
 * chosen item, action-mode state and checked positions survive recreation through the saved-state
 * bundle.
 */
package app.fragments2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.SpotifyAuthHost;
import com.hv.galsarel.proto.ToolbarCallback;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.translations.R;

import app.cover.ActionBarTintCallback;
import app.cover.DateFormats;
import app.cover.SafeCast;
import app.cover.SpotifyHelper;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

import java.util.ArrayList;

import app.adapter.CursorListAdapter;

import app.dialog.ContextMenuDialog;
import app.dialog.ContextMenuDialog.ContextMenuItem;

import app.dialogs.InfoDialog;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

import app.theme.ThemeHelper;

import com.hv.galsarel.data.HistoryItem;
import com.hv.galsarel.data.HistoryTable;
import app.storage.Station;
import app.storage.StationRepository;

import app.log.Logger;

import dialog.VolumeKeyDialogFragment;

import app.fragments.BaseListFragment2;
import app.fragments.FragmentName;

@FragmentName(simpleFragmentName = "Recent Songs")
public class RecentSongsFragment extends BaseListFragment2 {

    /**
     * Package-private so DeleteThread can call batchDelete on it; created anew in each onAttach.
     */
    transient HistoryTable historyStore;
    private transient StationRepository stationRepository;
    /**
     * May be null; SpotifyCallback checks it before asking the host to log in.
     */
    transient SpotifyAuthHost spotifyAuthHost;
    /**
     * Non-null only between ActionModeCallback's onCreateActionMode and onDestroyActionMode.
     */
    transient ActionMode actionMode = null;
    private transient ActionBarTintCallback actionCallback;
    transient ToolbarCallback toolbarCallback;
    private transient NavigationListener navigationListener;
    /**
     * Checked positions waiting to be reapplied after a restored action mode; kept in a field so a
     * second posted task can read them and then clear them.
     */
    private transient ArrayList<Integer> pendingSelections = null;

    /**
     * Row picked for the context menu. It is kept until the menu result arrives, saved in
     * onSaveInstanceState, restored in onCreateView and cleared after each result.
     */
    private HistoryItem selectedItem;

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public CursorListAdapter createAdapter() {

        // One formatter serves both the section dates and the row times.
        final DateFormats.DateTextFormatter dateFormat = DateFormats.DateTextFormatter.create(getActivity());

        CursorListAdapter adapter = new CursorListAdapter(getActivity(),
                com.hv.galsarel.base.R.layout.item_history,
                null,
                new String[]{
                        "song_title",
                        "song_author",
                        "station_name"},
                new int[]{
                        com.hv.galsarel.base.R.id.history_song_title,
                        com.hv.galsarel.base.R.id.history_song_author,
                        com.hv.galsarel.base.R.id.history_song_station}, 0) {

            // Type 0 is a song row and type 1 a section header, matching getItemViewType.
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // The isSection column is used directly as the view type, so it must stay below
                // getViewTypeCount(), that is 0 or 1, or the list's view recycling breaks.
                Cursor c = getCursor();
                c.moveToPosition(position);
                int isSection = c.getInt(c.getColumnIndex("isSection"));
                return isSection;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Cursor c = getCursor();
                c.moveToPosition(position);
                // A row that can't be turned into a HistoryItem gets back whatever view was
                // recycled, left unbound.
                HistoryItem item = BaseEntry.fromCursor(c, HistoryItem.class);
                if (item == null) {
                    return convertView;
                }

                if (item.isSection != 0) {

                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(com.hv.galsarel.base.R.layout.item_list_section_header, parent, false);
                    } else {
                        // Section headers are RelativeLayouts; any other recycled view is replaced
                        if (!(convertView instanceof RelativeLayout))
                            convertView = LayoutInflater.from(parent.getContext()).inflate(com.hv.galsarel.base.R.layout.item_list_section_header, parent, false);
                    }

                    TextView header = convertView.findViewById(com.hv.galsarel.base.R.id.item_header);
                    // Top and bottom padding are zeroed; the layout's side padding is kept.
                    header.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), 0);
                    // Today's header shows the today label; other days use the long date format.
                    if (DateUtils.isToday(item.play_date)) {
                        header.setText(R.string.date_today);
                    } else {
                        String sectionHeader = dateFormat.formatDateTimeLong(item.play_date);
                        header.setText(sectionHeader);
                    }
                } else {

                    HistoryViewHolder viewHolder;

                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(com.hv.galsarel.base.R.layout.item_history, parent, false);
                        viewHolder = new HistoryViewHolder().bind(convertView);
                        convertView.setTag(viewHolder);
                    } else {
                        // A recycled section header cannot be reused for a song row
                        if (convertView instanceof RelativeLayout) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(com.hv.galsarel.base.R.layout.item_history, parent, false);
                            viewHolder = new HistoryViewHolder().bind(convertView);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (HistoryViewHolder) convertView.getTag();
                        }
                    }

                    TextView timeView = viewHolder.timeView;
                    TextView titleView = viewHolder.titleView;
                    TextView authorView = viewHolder.authorView;

                    // Song rows show only the time, because the date is in the section header
                    // above.
                    String time = dateFormat.formatTimeOnly(item.play_date);

                    timeView.setText(time);
                    titleView.setText(item.title_raw);
                    authorView.setText(item.station_name);

                    // Every row but the last shows a divider; with 10 rows, position 9 gets
                    // INVISIBLE, which hides the line but keeps its space.
                    boolean showDivider = position < getCount() - 1;
                    viewHolder.divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
                }

                // Fix remaining ActionMode states
                if (actionMode == null) {
                    Drawable background = convertView.getBackground();
                    if (background != null) {
                        // An empty state set drops any pressed, checked or activated look a
                        // recycled view still carries from an ended selection.
                        background.setState(new int[]{});
                    }
                }

                return convertView;
            }
        };
        return adapter;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public CursorLoader createLoader() {
        // Loads the history rows newest first by play_date.
        return new CursorLoader(getActivity(), DataContentProvider.getContentUri(DataContentProvider.HISTORY), new String[]{}, null, null, "play_date DESC");
    }

    @Override
    public int getListTopPadding() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 22;
    }

    @Override
    public View createEmptyView(View view) {
        // The placeholder's action opens the station browser only when the host is
        // DashBoardActivity; in any other host the tap does nothing.
        return createPlaceholder(R.string.placeholder_history_title, R.string.placeholder_history_body, R.string.placeholder_action_recent_songs_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) getActivity()).showStationsBrowser();
                }
            }
        });
    }

    @Override
    public void onTabChanged(int stationId) {
        super.onTabChanged(stationId);
        // Changing tabs ends multi-select so checks don't carry over.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both stores are rebuilt on every attach and bound to the new context.
        historyStore = new HistoryTable();
        historyStore.setContext(context);

        stationRepository = new StationRepository();
        stationRepository.setContext(context);

        // Each host interface may be null; every use checks before calling.
        spotifyAuthHost = SafeCast.castOrNull(context, SpotifyAuthHost.class);
        toolbarCallback = SafeCast.castOrNull(context, ToolbarCallback.class);
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Restored only when no item is already held, so an instance that kept its field across a
        // view rebuild is not overwritten.
        if (savedInstanceState != null && selectedItem == null) {
            selectedItem = BaseEntry.fromBundle(savedInstanceState, HistoryItem.class);
        }


        actionCallback = new ActionModeCallback(this, getActivity().getWindow().getDecorView());

        getListView2().setOnItemClickListener((adapterView, rowView, pos, id) -> {

            // Outside multi-select a tap opens the context menu. Inside it, multiple-choice mode
            // has already toggled the row, so only the count title is refreshed, and that ends the
            // mode when the last row is unchecked.
            if (actionMode == null) {

                if (!isAdded()) {
                    return;
                }

                selectedItem = getItemAt(pos, HistoryItem.class);
                if (selectedItem == null) {
                    return;
                }

                selectedItem.rewriteRealId();
                if (canShowDialogs()) {

                    // Order matters: positions 0 to 4 are the cases the custom_context_menu_key
                    // listener switches on (SpotifyHelper add, search, run station, share, copy).
                    ArrayList<ContextMenuItem> contextMenuItems = new ArrayList<>();

                    int spotifyTextRes = R.string.history_spotify;
                    int spotifyIconRes = ThemeHelper.getThemeResourceId(getActivity(), com.hv.galsarel.base.R.attr.theme_spotify_24dp);
                    contextMenuItems.add(new ContextMenuItem(spotifyTextRes, spotifyIconRes, null));

                    contextMenuItems.add(new ContextMenuItem(R.string.history_search_in_play_store, ThemeHelper.getThemeResourceId(getActivity(), com.hv.galsarel.base.R.attr.theme_ic_play_store_24dp), null));
                    // Text resource 0 with an explicit string, because this label is built from
                    // the station name.
                    contextMenuItems.add(new ContextMenuItem(0, ThemeHelper.getThemeResourceId(getActivity(), com.hv.galsarel.base.R.attr.theme_ic_radio_24dp), getString(R.string.history_run_station, selectedItem.station_name)));

                    contextMenuItems.add(new ContextMenuItem(R.string.label_share, ThemeHelper.getThemeResourceId(getActivity(), com.hv.galsarel.base.R.attr.theme_ic_share_24dp), null));
                    contextMenuItems.add(new ContextMenuItem(R.string.label_copy_to_clipboard, ThemeHelper.getThemeResourceId(getActivity(), com.hv.galsarel.base.R.attr.theme_ic_content_copy_24dp), null));

                    ContextMenuDialog.Companion.newInstance(R.string.history_add_song_to, contextMenuItems).show(getParentFragmentManager(), "context_menu");
                }
            } else {
                updateActionModeTitle();
            }
        });

        getListView2().setOnItemLongClickListener((adapterView, rowView, pos, id) -> {

            // An open multi-select keeps the press unconsumed.
            if (actionMode != null) {
                return false;
            }

            getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            // The row is checked before the mode starts, so the count title set in
            // onCreateActionMode finds one checked row rather than ending the mode at zero.
            getListView2().setItemChecked(pos, true);

            getToolbar().startActionMode(actionCallback);
            return true;
        });

        getToolbar().setTitle(R.string.settings_recent_songs);

        getToolbar().getMenu().add(R.string.history_export_song_list)
                .setIcon(com.hv.galsarel.base.R.drawable.ic_share_white_24dp)
                .setOnMenuItemClickListener((menuItem -> {
                    // Reads the whole history asynchronously, builds one line per entry that has a
                    // song_title, and sends one share.
                    historyStore.selectAsync(null, null, null, cursor -> {
                        if (cursor == null) {
                            return;
                        }
                        if (cursor.moveToFirst()) {
                            StringBuilder sb = new StringBuilder();
                            do {
                                HistoryItem item = BaseEntry.fromCursor(cursor, HistoryItem.class);
                                if (item != null && item.song_title != null) {
                                    sb.append(item.getAsTrack()).append("\n");
                                }
                            } while (cursor.moveToNext());

                            shareText(sb);
                        }

                        // The cursor is closed whether or not it held rows.
                        cursor.close();
                    });

                    return false;
                }));

        getToolbar().getMenu().add(R.string.history_clear_history)
                .setOnMenuItemClickListener(menuItem -> {

                    // The confirmation returns under request key message_recent_songs with key
                    // del_all and is handled in the listener near the end of this method.
                    new InfoDialog.InfoDialogBuilder().setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog).setIcon(com.hv.galsarel.base.R.drawable.ic_outline_delete).setTitle(R.string.history_clear_history_title).setMessage(R.string.history_clear_history_msg).setOkButton(R.string.label_delete).setResultKey("del_all").setRequestKey("message_recent_songs").show(getParentFragmentManager(), "confirm");

                    return false;
                });

        getToolbar().setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getActivity(), getNavigationIconRes()));
        getToolbar().setNavigationContentDescription(getResources().getString(R.string.label_back));
        getToolbar().setNavigationOnClickListener(navigationView -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(navigationView);
            }
        });

        ThemeHelper.applyToolbarStyle(getToolbar());

        // A saved action mode is rebuilt on a later message of the toolbar's queue: multiple
        // choice first, then the mode, then the saved positions.
        if (savedInstanceState != null && savedInstanceState.getBoolean("in_action_mode")) {
            getToolbar().post(() -> {
                getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                getToolbar().startActionMode(actionCallback);
                pendingSelections = savedInstanceState.getIntegerArrayList("selections");
                // Row 0 is checked and unchecked again, which leaves it as before, and the saved
                // positions are applied in a further posted task. With no rows shown yet, the
                // saved positions are dropped.
                if (getListView2().getChildCount() > 0) {
                    getListView2().setItemChecked(0, true);
                    getListView2().setItemChecked(0, false);
                    getListView2().post(() -> {
                        if (pendingSelections != null) {
                            for (int pos : pendingSelections) {
                                getListView2().setItemChecked(pos, true);
                            }
                            pendingSelections = null;
                        }
                    });
                } else {
                    pendingSelections = null;
                }
            });
        }

        // Handles the context menu choice; a result without pos, or one that arrives with no
        // activity or no selected item, is ignored.
        getParentFragmentManager().setFragmentResultListener("custom_context_menu_key", this, (s, bundle) -> {
            if (!bundle.containsKey("pos") || getActivity() == null || selectedItem == null) {
                return;
            }
            // A clone is used because selectedItem is cleared at the end of this listener, while
            // the station lookup in case 2 finishes later.
            HistoryItem item = (HistoryItem) selectedItem.clone();

            switch (bundle.getInt("pos")) {
                case 0:
                    if (getActivity() != null) {
                        // The callback gets the application context, so its toasts keep no
                        // reference to the activity.
                        Context appContext = getActivity().getApplicationContext();
                        SpotifyHelper.addTrack(appContext, item.getAsTrack(), new SpotifyCallback(this, appContext));
                    }
                    break;
                case 1:
                    VariousHelper.searchYoutubeMusic(getActivity(), item.getAsTrack());
                    break;
                case 2:
                    // The station is looked up or stored from the history entry. Playback starts
                    // only if an entry comes back and the fragment is still added.
                    // DashBoardActivity plays it directly; any other host starts the player
                    // service in the foreground.
                    stationRepository.assertStationIfEmpty(Station.fromHistoryItem(item), entry -> {
                        if (entry != null) {
                            if (isAdded()) {
                                StationStartParams params = new StationStartParams.Builder().setSource("recent_songs").setStation(entry).build();
                                if (getActivity() instanceof DashBoardActivity) {
                                    ((DashBoardActivity) getActivity()).playStation(entry, "recent_songs");
                                } else {
                                    ServiceUtil.startPlayerForeground(getActivity().getApplicationContext(), params);
                                }
                            }
                        }
                    });
                    break;
                case 3:
                    shareText(new StringBuilder().append(item.getAsTrack()));
                    break;
                case 4:
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("Galsarel", selectedItem.getAsTrack());
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast(getActivity(), R.string.history_toast_copied_to_clipboard, true);
                    }
                    break;
                default:
            }

            // Cleared after every handled choice, so the row isn't acted on again or written into
            // the next saved state.
            selectedItem = null;
        });

        // Confirmations from both delete dialogs arrive here; the same key is passed to
        // popBackStackFromFragment in onDestroyView.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "message_recent_songs", (s, bundle) -> {
            if (bundle.containsKey("del_selected") && bundle.getBoolean("del_selected", false)) {
                // Checked positions are read before actionMode.finish(), because finishing runs
                // onDestroyActionMode, which unchecks every row.
                SparseBooleanArray items = getListView2().getCheckedItemPositions();
                if (items != null && items.size() > 0) {
                    final ArrayList<HistoryItem> itemsArray = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.valueAt(i)) {
                            HistoryItem item = getItemAt(items.keyAt(i), HistoryItem.class);
                            if (item != null) {
                                item.rewriteRealId();
                                itemsArray.add(item);
                                Logger.logMessage("History Deleted");
                            }
                        }
                    }
                    // Deletion runs on its own thread, and DeleteThread empties the list once the
                    // batch is done.
                    new DeleteThread(this, itemsArray).start();
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
            if (bundle.getBoolean("del_all", false)) {
                // Deletes every row whose _id is above 0, asynchronously.
                historyStore.deleteAsync("_id > ?", new String[]{"0"}, null);
                Logger.logMessage("History Cleaned");
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "message_recent_songs");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Host references from onAttach are dropped; their users check for null before calling.
        spotifyAuthHost = null;
        toolbarCallback = null;
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (selectedItem != null) {
            selectedItem.saveToBundle(outState);
        }

        // The flag and the positions saved below feed the restore block in onCreateView.
        outState.putBoolean("in_action_mode", actionMode != null);
        ArrayList<Integer> selections = new ArrayList<>();
        AbsListView mListView = getListView2();
        if (mListView != null) {
            SparseBooleanArray positions = mListView.getCheckedItemPositions();
            if (positions != null) {
                for (int i = 0; i < positions.size(); i++) {
                    // Only true entries are saved, so {2:true, 5:false, 7:true} becomes [2, 7].
                    if (positions.get(positions.keyAt(i))) {
                        selections.add(positions.keyAt(i));
                    }
                }
            }
        }
        outState.putIntegerArrayList("selections", selections);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetachHook() {
        super.onDetachHook();
        // Ends multi-select so the callback's cleanup runs before the fragment goes.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Holds a song row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row needs no lookups.
     */
    private static class HistoryViewHolder {
        TextView timeView;
        TextView titleView;
        TextView authorView;
        TextView stationView;
        View divider;

        HistoryViewHolder bind(View view) {
            timeView = view.findViewById(com.hv.galsarel.base.R.id.history_song_time);
            titleView = view.findViewById(com.hv.galsarel.base.R.id.history_song_title);
            authorView = view.findViewById(com.hv.galsarel.base.R.id.history_song_author);
            stationView = view.findViewById(com.hv.galsarel.base.R.id.history_song_station);
            divider = view.findViewById(com.hv.galsarel.base.R.id.divider);
            return this;
        }
    }

    /**
     * After 50 ms, resets the background state of each child the list shows at that moment, on the
     * handler's thread; ActionModeCallback calls it when the mode ends.
     */
    final void clearItemStates(Handler handler) {
        handler.postDelayed(() -> {
            if (getListView2().getChildCount() > 0) {
                for (int i = 0; i < getListView2().getChildCount(); i++) {
                    Drawable background = getListView2().getChildAt(i).getBackground();
                    if (background != null) {
                        background.setState(new int[]{});
                    }
                }
            }
        }, 50);
    }

    final void shareText(StringBuilder sb) {
        // Text longer than 256000 characters is cut to its first 256000, so 300000 characters
        // become 256000.
        if (sb.length() > 256000) {
            sb.setLength(256000);
        }
        // A detached fragment has no resources or activity to start the chooser from, so nothing
        // is sent.
        if (isAdded()) {
            String title = getResources().getString(R.string.history_export_title);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(sendIntent, title));
        }
    }

    final void updateActionModeTitle() {
        // With 3 checked rows the title is the selected-count string formatted with "3"; at 0 the
        // mode is ended instead.
        if (actionMode != null) {
            int checkedCount = getListView2().getCheckedItemCount();
            if (checkedCount == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(getResources().getString(R.string.action_mode_toolbar_selected_count, String.valueOf(checkedCount)));
            }
        }
    }

}
