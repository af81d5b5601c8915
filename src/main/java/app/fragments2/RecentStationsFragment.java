/*
 * Shows listening history as a cursor-loaded list with swipe to refresh, toolbar items to refresh
 * or clear all, favorite markers and a multi-select mode for deleting chosen rows. onAttach
 * creates the stores, registers a content observer and loads the favorite uris. onCreateView wires
 * the toolbar and context menu, restores an open action mode after recreation and registers the
 * listener that deletes rows when a confirmation dialog returns. actionMode, favoriteUris (guarded
 * by lock) and the list's checked positions are shared with the adapter, the action mode callback
 * and the observer.
 */
package app.fragments2;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R.attr;
import com.hv.galsarel.base.R.dimen;
import com.hv.galsarel.base.R.drawable;
import com.hv.galsarel.base.R.id;
import com.hv.galsarel.base.R.layout;
import com.hv.galsarel.base.R.style;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.ItemSelectListener;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.views.StationItemViewDefault;
import com.hv.galsarel.translations.R.string;

import app.adapter.CursorListAdapter;

import app.dialog.StationContextMenuFragment;
import app.cover.ActionBarTintCallback;
import app.cover.DateFormats;
import app.cover.SafeCast;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.dialogs.InfoDialog;
import app.fragments.BaseListFragment2;
import app.fragments.FragmentName;
import app.log.Logger;
import com.hv.galsarel.data.RecentItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;
import app.storage.StationRepository;
import app.theme.ThemeHelper;

import dialog.VolumeKeyDialogFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@FragmentName(simpleFragmentName = "History")
public class RecentStationsFragment extends BaseListFragment2 {

    private transient RecentTable recentStore;
    transient StationRepository stationStore;
    private transient NavigationListener navigationListener;
    transient ItemSelectListener playbackController;
    transient ItemResultListener contextMenuListener;
    transient ActionBarTintCallback actionModeCallback;

    private transient ContentObserver contentObserver;
    /**
     * Guards favoriteUris, which is filled from query callbacks and read while rows are bound.
     */
    final transient Object lock = new Object();
    /**
     * Kept as a list, so each isFavorite check scans it in order.
     */
    final transient ArrayList<String> favoriteUris = new ArrayList<>();
    /**
     * Non-null only while the selection mode is open. RecentActionModeCallback sets and clears it,
     * and rows read it when they are bound.
     */
    transient ActionMode actionMode = null;
    /**
     * Positions saved by onSaveInstanceState, held only until a posted runnable checks them again.
     */
    private transient ArrayList<Integer> pendingSelections = null;
    private transient SwipeRefreshLayout swipeRefresh;


    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public CursorLoader createLoader() {
        // Sorted newest first by play_date.
        return new CursorLoader(requireContext(), DataContentProvider.getContentUri(DataContentProvider.RECENT_NO_UPDATE), new String[]{}, null, null, "play_date DESC");
    }

    @Override
    public CursorListAdapter createAdapter() {
        final DateFormats.DateTextFormatter dateFormatter = DateFormats.DateTextFormatter.create(getActivity());
        final int sectionPadding = getResources().getDimensionPixelSize(dimen.lay_small_gap);
        return new RecentAdapter(this, requireContext(), layout.item_recent, null, new String[]{"station_name"}, new int[]{id.item_title}, 0, sectionPadding, dateFormatter);
    }

    @Override
    public int getLayoutRes() {
        return layout.fragment_base_list_swipe;
    }

    @Override
    public int getLoaderId() {
        // reloadData uses the same id to find, restart or start this loader.
        return 23;
    }

    @Override
    public View createEmptyView(View parent) {
        return createPlaceholder(
                        string.placeholder_recent_title, string.placeholder_recent_body,
                        string.placeholder_action_recent_stations_add, v -> {
                            // The placeholder action opens the stations browser only when the host
                            // is DashBoardActivity.
                            if (getActivity() instanceof DashBoardActivity) {
                                ((DashBoardActivity) getActivity()).showStationsBrowser();
                            }
                        }
                );
    }

    private String buildTag () {
        // Registering the context-menu result listener and clearing it both use this tag, so the
        // two calls must build the same string.
        return "recent-"+toString ().hashCode ();
    }

    @Override
    public void onTabChanged(int position) {
        super.onTabChanged(position);
        // Changing tabs ends any open selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        recentStore = new RecentTable();
        recentStore.setContext(context);

        stationStore = new StationRepository();
        stationStore.setContext(context);

        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
        playbackController = SafeCast.castOrNull(context, ItemSelectListener.class);
        contentObserver = new RecentContentObserver(this, new Handler());

        // With notifyForDescendants set to true, changes under sub-paths of the provider uri also
        // reach the observer.
        context.getContentResolver ().registerContentObserver (stationStore.getProviderUri (), true, contentObserver);

        // Initial fill of favoriteUris. Later changes are handled by RecentContentObserver, which
        // replaces the whole list.
        stationStore.selectAsync("position NOT NULL ", null, "position ASC", cursor -> {

            ArrayList<String> uris = new ArrayList<>();
            if(cursor!=null){
                if (cursor.moveToFirst()) {
                    do {
                        Station station = BaseEntry.fromCursor(cursor, Station.class);
                        if (station != null) {
                            uris.add(station.uri);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            synchronized (lock) {
                favoriteUris.addAll(uris);
            }

            // Redraws rows that are already bound so their favorite state shows.
            postNotifyDataSetChanged();
        });

    }


    boolean isFavorite(RecentItem entry) {
        synchronized (lock) {
            // A null entry or uri counts as not favorite. Runs for every station row bound.
            return entry != null && entry.uri != null && favoriteUris.contains(entry.uri);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The menu is shown under buildTag(), the tag the result listener below is registered
        // with.
        contextMenuListener = station -> StationContextMenuFragment.showMenu(this, station, "ctx-menu", buildTag());

        if(view!=null){

            swipeRefresh = view.findViewById(id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(new int[]{ThemeHelper.getThemeResourceId(swipeRefresh.getContext(), attr.theme_primary_accent)});
            swipeRefresh.setOnRefreshListener(this::reloadData);
        }

        // The callback tints the bar through the activity window's decor view.
        actionModeCallback = new RecentActionModeCallback(this, getActivity().getWindow().getDecorView());



        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(string.settings_recent_stations);
            toolbar.getMenu ().add (string.songs_refresh)
                    .setOnMenuItemClickListener (item -> { this.reloadData (); return false; });

            toolbar.getMenu()
                    .add(string.recent_clear_recent)
                    .setOnMenuItemClickListener (item -> {
                        // Nothing is deleted here; rows are cleared only when the dialog returns a
                        // true "del_all" under "message_recent_stations".
                        new InfoDialog.InfoDialogBuilder()
                                .setStyle(style.AppCentered_MaterialAlertDialog)
                                .setIcon(drawable.ic_outline_delete)
                                .setTitle(string.recent_clear_recent_title)
                                .setMessage(string.recent_clear_recent_msg)
                                .setOkButton(string.label_delete)
                                .setResultKey("del_all")
                                .setRequestKey("message_recent_stations")
                                .show(getParentFragmentManager(), "confirm");
                        return false;
                    });

            toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getActivity(), getNavigationIconRes()));
            toolbar.setNavigationContentDescription(getResources().getString(string.label_back));
            toolbar.setNavigationOnClickListener(v -> {
                if (navigationListener != null) {
                    navigationListener.onNavigationIconClick(v);
                }
            });

            // If actionMode is still set when the view is rebuilt, the list returns to multiple
            // choice and the mode restarts on the new toolbar.
            if (actionMode != null) {
                getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                toolbar.startActionMode(actionModeCallback);
            }
        }

        ThemeHelper.applyToolbarStyle(getToolbar());

        if (ThemeHelper.isEdgeToEdgeAllowed(swipeRefresh.getContext())) {
            int start = VariousHelper.getStatusBarHeight(swipeRefresh.getContext()) + getResources().getDimensionPixelSize(dimen.toolbar_real_size);
            // The spinner's start and end are derived from the status bar and toolbar heights. For
            // example, 24 px + 56 px gives start 80, so it moves from 40 to 80 + 16 × density,
            // which is 112 at density 2.
            swipeRefresh.setProgressViewOffset(false, start / 2, start + (int) (16 * getResources().getDisplayMetrics().density));
        }

        StationContextMenuFragment.setFragmentResultListener(this, (station, action, bundle) -> {

            if (getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).handleBottomContextAction(station, action, bundle);
            }
        }, buildTag ());


        // This is posted to the toolbar so the mode restarts after onCreateView has returned.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("in_action_mode")){
            getToolbar().post(() -> {
                getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                getToolbar().startActionMode(actionModeCallback);
                pendingSelections = savedInstanceState.getIntegerArrayList("selections");

                if (getListView2().getChildCount() > 0){
                    getListView2().setItemChecked(0, true);
                    getListView2().setItemChecked(0, false);
                    // Saved positions are applied in a later post. If the list has no children
                    // yet, they are dropped.
                    getListView2().post(() -> {
                        if(pendingSelections != null){
                            for(int pos : pendingSelections){
                                getListView2 ().setItemChecked (pos, true);
                            }
                            pendingSelections = null;
                        }
                    });
                }else{
                    pendingSelections = null;
                }
            });
        }

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "message_recent_stations", (requestKey, result) -> {
            // Handles confirmed deletion of the checked rows. Positions whose value is false are
            // skipped, and each remaining position is mapped to its entry.
            if (result.containsKey("del_selected")) {
                if (result.getBoolean("del_selected", false)) {
                    SparseBooleanArray checked = getListView2().getCheckedItemPositions();
                    if (checked != null && checked.size() > 0) {
                        ArrayList<RecentItem> delete = new ArrayList<>();
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                RecentItem entry = getItemAt(checked.keyAt(i), RecentItem.class);
                                if (entry != null) {
                                    entry.rewriteRealId();
                                    delete.add(entry);
                                }
                            }
                        }

                        Logger.logMessage("Recent Deleted");

                        // The delete runs on a background thread. It then notifies the uri the
                        // CursorLoader queries, so the list reloads.
                        ThreadUtils.executeInBackground(() -> {
                            recentStore.batchDelete(delete);
                            delete.clear();
                            recentStore.notifyChange(DataContentProvider.getContentUri(DataContentProvider.RECENT_NO_UPDATE));
                            recentStore.selfNotifyChange(null);
                        });
                    }

                    // The mode is finished straight away, possibly before the background delete
                    // completes.
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            }


            // This is not an else branch, so a result carrying both keys runs both deletions.
            if (result.getBoolean("del_all", false)) {
                // Deletes every row whose _id is above 0, then notifies both stores and reloads
                // the list.
                recentStore.deleteAsync("_id > ?", new String[]{"0"}, response -> {
                    recentStore.selfNotifyChange(null);
                    recentStore.notifyChange(DataContentProvider.getContentUri(DataContentProvider.RECENT_NO_UPDATE));
                    reloadData();
                });
                Logger.logMessage("Recent Cleaned");
            }

        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the dialog and context-menu listeners that onCreateView registered, before the
        // view is destroyed.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "message_recent_stations");
        StationContextMenuFragment.clearFragmentResultListener (this, buildTag ());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        navigationListener = null;
        playbackController = null;
        // The observer is unregistered only while an activity is still available; the field is
        // cleared either way.
        if (contentObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        contentObserver = null;
        super.onDetach();
    }

    @Override
    public void onDetachHook() {
        super.onDetachHook();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves whether the mode is open and every position whose checked value is true;
        // onCreateView reads both back.
        outState.putBoolean("in_action_mode", actionMode!=null);

        ArrayList<Integer> selections = new ArrayList<>();
        AbsListView listView = getListView2();
        if (listView != null) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    if(checked.get(checked.keyAt(i))){
                        selections.add(checked.keyAt(i));
                    }
                }
            }
        }

        outState.putIntegerArrayList("selections", selections);

        super.onSaveInstanceState(outState);
    }

    private void reloadData() {
        // If the loader exists, its load in progress is cancelled and it restarts; otherwise it is
        // started. onLoadFinished then stops the swipe spinner.
        final Loader loader = getLoaderManager().getLoader(getLoaderId());
        if (loader != null) {
            loader.cancelLoad();
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    @Override
    public void onLoadFinished(@NonNull @NotNull Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if(swipeRefresh!=null) swipeRefresh.setRefreshing(false);
    }

    final void resetItemStates(Handler handler) {
        // After 50 ms, clears the state of each visible row's background drawable. Rows not on
        // screen are reset when getView binds them.
        handler.postDelayed(() -> {
            if (getListView2().getChildCount() > 0) {
                for (int p = 0; p < getListView2().getChildCount(); p++) {
                    View rowView = getListView2().getChildAt(p);
                    Drawable drawable = rowView.getBackground();
                    if (drawable != null) {
                        drawable.setState(new int[]{});
                    }
                }
            }
        }, 50);
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(swipeRefresh.getContext(), attr.theme_primary_accent));
        }
    }

    /**
     * Callers include query callbacks, so the refresh is posted to the list. The runnable checks
     * isAdded again because the fragment can detach before it runs.
     */
    final void postNotifyDataSetChanged() {
        View lv = getListView2();
        if (isAdded() && lv != null) {
            lv.post(() -> {
                if (isAdded() && getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    static class ViewHolder {

        StationItemViewDefault stationView;

        /**
         * The row's root view is itself the StationItemViewDefault, so bind only casts it.
         */
        ViewHolder bind(View v) {
            stationView = (StationItemViewDefault) v;
            return this;
        }
    }

    /**
     * With no mode open this does nothing. With 3 rows checked, the count string is filled with
     * "3", passed as a String.
     */
    final void updateActionTitle() {
        if(actionMode != null){
            int count = getListView2().getCheckedItemCount();
            actionMode.setTitle(count == 0
                    ? getResources().getString(string.action_mode_toolbar_selected_none)
                    : getResources().getString(string.action_mode_toolbar_selected_count, count + "")
            );
        }
    }
}
