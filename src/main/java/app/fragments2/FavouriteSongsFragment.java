/*
 * Lists saved favourite songs from a content-provider cursor, highest row id first, and lets the
 * user act on them. A tap stores the song in selectedTrack and opens a four-item context menu
 * whose chosen index returns as a fragment result. A long press starts a multi-select action mode
 * run by FavouriteSongsActionModeCallback. Share, export and clipboard turn songs into text lines
 * via getAsTrack, while deletes are confirmed by dialogs answering under one request key and
 * carried out through songDataSource. Action mode, checked positions and the tapped song survive
 * view recreation through the instance state.
 */
package app.fragments2;

import app.adapter.CursorListAdapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.CursorLoader;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.SpotifyAuthHost;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.ToolbarCallback;

import app.cover.ActionBarTintCallback;
import app.cover.SafeCast;
import app.cover.SpotifyHelper;
import app.cover.ToastUtils;
import app.cover.VariousHelper;

import java.util.ArrayList;

import app.dialog.ContextMenuDialog;
import app.dialog.ContextMenuDialog.ContextMenuItem;

import app.dialogs.InfoDialog;

import app.theme.ThemeHelper;

import com.hv.galsarel.data.FavSongsTable;
import app.storage.FavSong;

import app.fragments.BaseListFragment2;
import app.fragments.FragmentName;

import dialog.VolumeKeyDialogFragment;

import app.log.Logger;
import logging.DebugLog;
import analytics.AnalyticsEvent;

@FragmentName(simpleFragmentName = "Favourite Songs")
public class FavouriteSongsFragment extends BaseListFragment2 {

    /**
     * Song last tapped. It is read when the context menu result arrives, then cleared, and it is
     * saved across recreation.
     */
    private FavSong selectedTrack;
    /**
     * Created in onAttach and package-visible so that DeleteSongsThread can use it.
     */
    transient FavSongsTable songDataSource;
    /**
     * Each of these is the host activity cast to the interface, or null when it doesn't implement
     * it. All are cleared in onDetach.
     */
    transient SpotifyAuthHost spotifyAuthHost;
    transient ToolbarCallback toolbarCallback;
    private transient NavigationListener navigationListener;
    /**
     * Non-null only while the action mode is active; the action-mode callback sets and clears it.
     */
    transient ActionMode actionMode = null;
    private transient ActionBarTintCallback actionModeCallback;
    /**
     * Positions waiting to be re-checked after the action mode is restored; null otherwise.
     */
    private transient ArrayList<Integer> selectedPositions = null;

    //region Public methods

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public CursorListAdapter createAdapter() {
        // Maps the title and author columns to the row's two text views, starting with no cursor
        // until the loader delivers one.
        return new CursorListAdapter(getActivity(), R.layout.item_fav_songs, null,
                new String[]{"title", "author"},
                new int[]{R.id.song_title, R.id.song_author}, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);
                // Hides the divider under the final row only: with 5 rows, position 4 gives 4 >=
                // 4. INVISIBLE keeps the row height unchanged.
                boolean lastItem = cursor.getPosition() >= (cursor.getCount() - 1);
                view.findViewById(R.id.divider).setVisibility(lastItem ? View.INVISIBLE : View.VISIBLE);
            }
        };
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public CursorLoader createLoader() {
        // Queries the favourite songs URI with an empty projection, ordered by descending row id.
        return new CursorLoader(getActivity(),
                DataContentProvider.getContentUri(DataContentProvider.FAV_SONGS),
                new String[]{}, null, null, BaseColumns._ID + " DESC");
    }

    @Override
    public int getLoaderId() {
        return 22;
    }

    @Override
    public View createEmptyView(View emptyView) {
        return createPlaceholder(R.string.placeholder_fav_songs_title, R.string.placeholder_fav_songs_body,
                R.string.placeholder_action_fav_songs_add, view -> {
                    // The placeholder action works only inside DashBoardActivity; elsewhere the
                    // tap does nothing.
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).showStationsBrowser();
                    }
                });
    }

    @Override
    public void onTabChanged(int orientation) {
        super.onTabChanged(orientation);
        // Ends any selection so it doesn't carry over to another tab.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    //endregion

    //region Android lifecycle methods / FragmentView

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each attach builds a fresh table helper bound to the new context.
        songDataSource = new FavSongsTable();
        songDataSource.setContext(context);

        spotifyAuthHost = SafeCast.castOrNull(context, SpotifyAuthHost.class);
        toolbarCallback = SafeCast.castOrNull(context, ToolbarCallback.class);
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Fills selectedTrack from the bundle only when the instance kept no value of its own.
        if (savedInstanceState != null && selectedTrack == null) {
            selectedTrack = BaseEntry.fromBundle(savedInstanceState, FavSong.class);
        }


        actionModeCallback = new FavouriteSongsActionModeCallback(this, getActivity().getWindow().getDecorView());

        getListView2().setOnItemClickListener((parent, rowView, position, id) -> {
            // In multiple-choice mode the list toggles the row itself, so a tap only refreshes the
            // count. That refresh also ends the mode when the count reaches zero.
            if (actionMode != null) {
                updateActionModeTitle();
                return;
            }
            if (!isAdded()) {
                return;
            }

            // Stored before the dialog check, so the song is remembered even when no menu is
            // shown.
            selectedTrack = getItemAt(position, FavSong.class);
            if (!canShowDialogs()) {
                return;
            }

            ArrayList<ContextMenuItem> items = new ArrayList<>();

            // Entries 0 to 3 map to the pos cases in the result listener below, so any reordering
            // here needs the same change there.
            items.add(new ContextMenuItem(R.string.fav_songs_spotify, ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_spotify_24dp), null));
            items.add(new ContextMenuItem(R.string.fav_songs_search_in_play_store, ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_ic_play_store_24dp), null));
            items.add(new ContextMenuItem(R.string.label_share, ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_ic_share_24dp), null));
            items.add(new ContextMenuItem(R.string.label_copy_to_clipboard, ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_ic_content_copy_24dp), null));
            ContextMenuDialog.Companion.newInstance(R.string.fav_songs_add_song_to, items)
                    .show(getParentFragmentManager(), "context_menu");
        });
        getListView2().setOnItemLongClickListener((adapterView, rowView, position, rowId) -> {
            // A long press during an active mode is not consumed.
            if (actionMode != null) {
                return false;
            }
            // Multiple choice must be on before setItemChecked can mark the row. The row is
            // checked before the mode starts, so the title shows one selected item.
            getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            getListView2().setItemChecked(position, true);
            getToolbar().startActionMode(actionModeCallback);
            return true;
        });

        getToolbar().setTitle(R.string.fav_songs_title);

        // Create export all song list item
        getToolbar().getMenu().add(R.string.fav_songs_export_song_list)
                .setIcon(R.drawable.ic_share_white_24dp)
                .setOnMenuItemClickListener(item -> {
                    // A null selection, null arguments and null order fetch every row. The
                    // callback builds one line per song and shares only when the cursor has at
                    // least one row, and it closes the cursor whether or not it was empty.
                    songDataSource.selectAsync(null, null, null, cursor -> {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                StringBuilder stringBuilder = new StringBuilder();
                                do {
                                    FavSong data = BaseEntry.fromCursor(cursor, FavSong.class);
                                    if (data != null) {
                                        stringBuilder.append(data.getAsTrack()).append("\n");
                                    }
                                } while (cursor.moveToNext());
                                shareSongs(stringBuilder);
                                Logger.dispatchMessage(new AnalyticsEvent("Export Favourite Songs"));
                            }
                            cursor.close();
                        }
                    });
                    return false;
                });

        // Create delete all song list item
        getToolbar().getMenu().add(R.string.fav_songs_delete_all)
                .setOnMenuItemClickListener(item -> {
                    // Only asks for confirmation; the deletion runs in the result listener when
                    // del_all comes back true.
                    new InfoDialog.InfoDialogBuilder()
                            .setStyle(R.style.AppCentered_MaterialAlertDialog)
                            .setIcon(R.drawable.ic_outline_delete)
                            .setTitle(R.string.fav_songs_clear_fav_songs_title)
                            .setMessage(R.string.fav_songs_clear_fav_songs_msg)
                            .setOkButton(R.string.fav_edit_context_delete)
                            .setResultKey("del_all")
                            .setRequestKey("message_fav_songs")
                            .show(getParentFragmentManager(), "confirm");
                    return false;
                });

        getToolbar().setNavigationContentDescription(getResources().getString(R.string.label_back));
        getToolbar().setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(
                getActivity(),
                getNavigationIconRes()
        ));
        getToolbar().setNavigationOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(v);
            }
        });

        ThemeHelper.applyToolbarStyle(getToolbar());

        // Rebuilds the action mode after recreation. The work is posted to the toolbar's queue
        // instead of running during view creation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("in_action_mode")) {
            getToolbar().post(() -> {
                getListView2().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                getToolbar().startActionMode(actionModeCallback);
                selectedPositions = savedInstanceState.getIntegerArrayList("selections");
                if (getListView2().getChildCount() > 0) {
                    getListView2().setItemChecked(0, true);
                    getListView2().setItemChecked(0, false);
                    // The saved positions are re-checked in a further post, then cleared so that a
                    // later pass doesn't reapply them.
                    getListView2().post(() -> {
                        if (selectedPositions != null) {
                            for (int i : selectedPositions) {
                                getListView2().setItemChecked(i, true);
                            }
                            selectedPositions = null;
                        }
                    });
                } else {
                    // With no rows yet, the saved selection is dropped.
                    selectedPositions = null;
                }
            });
        }

        VolumeKeyDialogFragment.showFragmentFromFragment(this, "message_fav_songs", (requestKey, result) -> {
            // Both delete dialogs share the request key message_fav_songs, and the result key
            // tells a selected delete from delete all.
            if (result.containsKey("del_selected")
                    && result.getBoolean("del_selected", false)) {
                // Rows are taken from the list's checked positions as they are when the result
                // arrives.
                SparseBooleanArray array = getListView2().getCheckedItemPositions();
                if (array != null && array.size() > 0) {
                    ArrayList<BaseEntry> tempList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        if (array.valueAt(i)) {
                            tempList.add(getItemAt(array.keyAt(i), FavSong.class));
                        }
                    }
                    // The delete runs on a background thread with its own list, and the mode is
                    // finished right away without waiting for it.
                    new DeleteSongsThread(this, tempList).start();
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            if (result.getBoolean("del_all", false)) {
                // The condition _ID > 0 matches every row with a positive id, for example ids 1 to
                // 40. No completion callback is passed.
                songDataSource.deleteAsync(BaseColumns._ID + " > ?", new String[]{"0"}, null);
            }
        });

        FragmentManager fm = getParentFragmentManager();
        // Receives the context menu's chosen index as pos. Nothing happens unless the fragment
        // still has an activity and a tapped song.
        fm.setFragmentResultListener("custom_context_menu_key", this,
                (requestKey, result) -> {
                    DebugLog.log("pos=" + result.getInt("pos"));

                    if (result.containsKey("pos")
                            && getActivity() != null
                            && selectedTrack != null) {
                        // The application context is used so the actions below don't hold the
                        // activity.
                        Context ctx = getActivity().getApplicationContext();
                        switch (result.getInt("pos")) {
                            case 0:
                                if (selectedTrack != null) {
                                    SpotifyHelper.addTrack(ctx,
                                            selectedTrack.getAsTrack(),
                                            new SpotifyAddCallback(this, ctx));
                                }
                                break;
                            case 1:
                                if (selectedTrack != null) {
                                    VariousHelper.searchYoutubeMusic(ctx, selectedTrack.getAsTrack());
                                }
                                break;
                            case 2:
                                if (selectedTrack != null) {
                                    shareSongs(new StringBuilder().append(selectedTrack.getAsTrack()));
                                }
                                break;
                            case 3:
                                if (getActivity() != null && selectedTrack != null) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Galsarel", selectedTrack.getAsTrack());
                                    clipboard.setPrimaryClip(clip);

                                    ToastUtils.showToast(getActivity(), R.string.fav_songs_toast_copied_to_clipboard, true);
                                }
                                break;
                        }
                        // Cleared after any handled index so that a repeated result can't act on
                        // the same song.
                        selectedTrack = null;
                    }
                });

        return view;
    }

    final void resetItemStates(Handler handler) {
        // After 50 ms, each visible row's background drawable gets an empty state set, dropping
        // pressed or activated looks left after selection.
        handler.postDelayed(() -> {
            //clear item background states
            if (getListView2().getChildCount() > 0) {
                for (int i = 0; i < getListView2().getChildCount(); i++) {
                    Drawable bk = getListView2().getChildAt(i).getBackground();
                    if (bk != null) {
                        bk.setState(new int[]{});
                    }
                }
            }
        }, 50);
    }

    @Override
    public void onDestroyView() {
        // Paired with the showFragmentFromFragment call in onCreateView for the same key.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "message_fav_songs");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Drops the host references so the detached fragment does not keep the activity.
        spotifyAuthHost = null;
        toolbarCallback = null;
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (selectedTrack != null) {
            selectedTrack.saveToBundle(outState);
        }

        // The flag and positions drive the rebuild in onCreateView. Only positions whose value is
        // true are kept, so {2:true, 5:false} saves [2].
        outState.putBoolean("in_action_mode", actionMode != null);
        ArrayList<Integer> selected = new ArrayList<>();
        AbsListView listView = getListView2();
        if (listView != null) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.get(checked.keyAt(i))) {
                        selected.add(checked.keyAt(i));
                    }
                }
            }
        }
        outState.putIntegerArrayList("selections", selected);

        super.onSaveInstanceState(outState);
    }

    //endregion

    @Override
    public void onDetachHook() {
        super.onDetachHook();
        // Any open selection is closed so the action mode doesn't outlive the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    //region Helpers

    final void shareSongs(StringBuilder stringBuilder) {
        // getResources and startActivity need an attached fragment, so a detached one shares
        // nothing.
        if (!isAdded()) {
            return;
        }
        // Caps the text at 256000 characters, so a 300000-character list loses its last 44000.
        if (stringBuilder.length() > 256000) {
            stringBuilder.setLength(256000);
        }
        String share = getResources().getString(R.string.fav_songs_export_title);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share);
        intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        // Shows the system chooser, using the export title both as the subject and as the chooser
        // heading.
        startActivity(Intent.createChooser(intent, share));
    }

    final void updateActionModeTitle() {
        if (actionMode != null) {
            int selected = getListView2().getCheckedItemCount();
            // Zero checked rows ends the mode. Otherwise the title shows the count, for example 3
            // selected.
            if (selected == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(getResources().getString(R.string.action_mode_toolbar_selected_count, "" + selected));
            }
        }
    }

    //endregion

}
