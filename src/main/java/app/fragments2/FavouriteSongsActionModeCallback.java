/*
 * Drives the favourite songs multi-selection action mode: it publishes the mode to the fragment,
 * adds share and delete actions that read the list's checked positions, and on teardown unchecks
 * every row and returns the list to no-choice mode. Deletion is not done here; the delete action
 * only opens a confirmation dialog, and the fragment's listener for the request key
 * message_fav_songs handles its result. The fragment must already have its list view and toolbar,
 * since every callback reads them.
 */
package app.fragments2;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.hv.galsarel.base.R;

import app.cover.ActionBarTintCallback;

import app.dialogs.InfoDialog;

import app.theme.ThemeHelper;

import app.storage.FavSong;

/**
 * Favourite Songs multi selection callback
 */
class FavouriteSongsActionModeCallback extends ActionBarTintCallback {

    final FavouriteSongsFragment fragment;

    FavouriteSongsActionModeCallback(final FavouriteSongsFragment fragment, View container) {
        super(container);
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // Stored first so that updateActionModeTitle, called below, and the fragment's click
        // handlers see an active mode.
        fragment.actionMode = mode;

        MenuItem shareCollectionItem = menu.add(R.string.label_share)
                .setOnMenuItemClickListener(item -> {
                    // Only entries whose value is true are shared, because unchecked rows can stay
                    // in the array with false. Each song becomes one line, so three picks give
                    // three newline-terminated lines.
                    SparseBooleanArray array = fragment.getListView2().getCheckedItemPositions();
                    if (array != null && array.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < array.size(); i++) {
                            if (array.valueAt(i)) {
                                FavSong data = fragment.getItemAt(array.keyAt(i), FavSong.class);
                                if (data != null) {
                                    stringBuilder.append(data.getAsTrack()).append("\n");
                                }
                            }
                        }
                        fragment.shareSongs(stringBuilder);
                    }
                    if (fragment.actionMode != null) {
                        fragment.actionMode.finish();
                    }
                    return false;
                });
        shareCollectionItem.setIcon(ThemeHelper.getTintedDrawable(
                fragment.getActivity(),
                R.drawable.ic_share_white_24dp,
                ThemeHelper.getThemeAttrColor(fragment.getActivity(), R.attr.theme_text_compat))
        );
        shareCollectionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        MenuItem deleteMenuItem = menu.add(R.string.label_delete)
                .setOnMenuItemClickListener(item -> {
                    SparseBooleanArray array = fragment.getListView2().getCheckedItemPositions();
                    if (array != null && array.size() > 0) {
                        // The loop only looks for any truly checked row. The first one found opens
                        // a single confirmation dialog and returns, and the chosen rows are read
                        // again when the result arrives.
                        for (int i = 0; i < array.size(); i++) {
                            if (array.valueAt(i)) {
                                new InfoDialog.InfoDialogBuilder()
                                        .setStyle(R.style.AppCentered_MaterialAlertDialog)
                                        .setIcon(R.drawable.ic_outline_delete)
                                        .setTitle(R.string.fav_songs_delete_items_title)
                                        .setMessage(R.string.fav_songs_delete_items_msg)
                                        .setOkButton(R.string.fav_edit_context_delete)
                                        .setResultKey("del_selected")
                                        .setRequestKey("message_fav_songs")
                                        .show(fragment.getParentFragmentManager(), "confirm_del");
                                return true;
                            }
                        }
                    }
                    // Nothing is checked, so the mode is closed instead of asking.
                    mode.finish();
                    return true;
                });
        deleteMenuItem.setIcon(ThemeHelper.getTintedDrawable(
                fragment.getActivity(),
                R.drawable.ic_outline_delete,
                ThemeHelper.getThemeAttrColor(fragment.getActivity(), R.attr.theme_text_compat)));
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        fragment.updateActionModeTitle();

        if (fragment.toolbarCallback != null) {
            fragment.toolbarCallback.onToolbarCreated(fragment.getToolbar());
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Clicks are handled by the listeners set on each item in onCreateActionMode.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Cleared first so the fragment treats the list as out of selection mode during the
        // cleanup below.
        fragment.actionMode = null;
        if (fragment.toolbarCallback != null) {
            fragment.toolbarCallback.onToolbarUpdated(fragment.getToolbar());
        }
        SparseBooleanArray array = fragment.getListView2().getCheckedItemPositions();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // Unchecks each recorded position, including ones already false, before
                // clearChoices wipes the array.
                fragment.getListView2().setItemChecked(array.keyAt(i), false);
            }
        }

        fragment.getListView2().clearChoices();

        // Posted, so the switch to no-choice mode runs after this callback returns.
        fragment.getListView2().post(() -> fragment.getListView2().setChoiceMode(AbsListView.CHOICE_MODE_NONE));

        // The handler is bound to the calling thread's looper and clears leftover row background
        // states after a short delay.
        fragment.resetItemStates(new Handler());
    }
}
