/*
 * Runs the contextual action bar for multi-select in the recent songs list. On creation it
 * registers the mode in the fragment and adds a share action and a delete action. Share sends the
 * checked songs as text and ends the mode. Delete asks for confirmation; the fragment's result
 * listener does the deletion and ends the mode. On destruction it clears the fragment's reference,
 * unchecks every row, resets the choice mode and schedules a reset of row backgrounds.
 */
package app.fragments2;

import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.hv.galsarel.translations.R;

import app.cover.ActionBarTintCallback;

import app.dialogs.InfoDialog;

import app.theme.ThemeHelper;

import com.hv.galsarel.data.HistoryItem;

class ActionModeCallback extends ActionBarTintCallback {

    final RecentSongsFragment fragment;

    ActionModeCallback(final RecentSongsFragment fragment, View view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);

        // Stored so the fragment's click handlers, getView, tab changes and state saving can tell
        // multi-select is active and end it.
        fragment.actionMode = mode;

        MenuItem shareItem = menu.add(R.string.label_share)
                .setOnMenuItemClickListener(menuItem -> {
                    // The array can also hold false entries for rows that were checked and then
                    // unchecked, hence the valueAt test; keyAt gives the list position.
                    SparseBooleanArray items = fragment.getListView2().getCheckedItemPositions();
                    if (items != null && items.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int ii = 0; ii < items.size(); ii++) {
                            if (items.valueAt(ii)) {
                                HistoryItem item = fragment.getItemAt(items.keyAt(ii), HistoryItem.class);
                                // Rows whose song_title is null add no line, so the shared text
                                // can be empty when every checked row lacks a title.
                                if (item != null && item.song_title != null) {
                                    sb.append(item.getAsTrack()).append("\n");
                                }
                            }
                        }

                        fragment.shareText(sb);

                    }

                    // Ending the mode runs onDestroyActionMode, which clears the selection.
                    if (fragment.actionMode != null) {
                        fragment.actionMode.finish();
                    }

                    // Returning false lets the click continue to onActionItemClicked, which does
                    // nothing more.
                    return false;
                });
        // Icon is tinted with the theme's text colour so it matches the bar.
        shareItem.setIcon(ThemeHelper.getTintedDrawable(fragment.getActivity(), com.hv.galsarel.base.R.drawable.ic_share_white_24dp, ThemeHelper.getThemeAttrColor(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_text_compat)));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem deleteItem = menu.add(R.string.label_delete)
                .setOnMenuItemClickListener(menuItem -> {

                    SystemClock.elapsedRealtime();
                    SparseBooleanArray items = fragment.getListView2().getCheckedItemPositions();
                    if (items != null && items.size() > 0) {
                        boolean hasAny = false;
                        for (int ii = 0; ii < items.size(); ii++) {
                            if (items.valueAt(ii)) {
                                hasAny = true;
                                break;
                            }
                        }

                        // Without a fragment manager to host the dialog, the mode is simply ended.
                        if (fragment.getParentFragmentManager() == null) {
                            mode.finish();
                            return true;
                        }

                        if (hasAny) {
                            // The mode stays open with its selection while the dialog shows; the
                            // confirm result comes back under message_recent_songs with key
                            // del_selected, and the fragment deletes and then ends the mode.
                            new InfoDialog.InfoDialogBuilder().setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog).setIcon(com.hv.galsarel.base.R.drawable.ic_outline_delete).setTitle(R.string.history_delete_items_title).setMessage(R.string.history_delete_items_msg).setOkButton(R.string.label_delete).setResultKey("del_selected").setRequestKey("message_recent_songs").show(fragment.getParentFragmentManager(), "confirm_del");
                        } else {
                            // Only unchecked leftovers in the array means nothing to delete.
                            mode.finish();
                        }
                    } else {

                        mode.finish();

                    }

                    return true;
                });

        deleteItem.setIcon(ThemeHelper.getTintedDrawable(fragment.getActivity(), com.hv.galsarel.base.R.drawable.ic_outline_delete, ThemeHelper.getThemeAttrColor(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_text_compat)));
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The host is told about the toolbar when the mode opens; the matching onToolbarUpdated
        // call is in onDestroyActionMode.
        if (fragment.toolbarCallback != null) {
            fragment.toolbarCallback.onToolbarCreated(fragment.getToolbar());
        }

        // Sets the count title, or ends the mode at once if nothing is checked.
        fragment.updateActionModeTitle();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Each menu item handles its own clicks through its listener.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so the fragment's getView starts resetting row backgrounds again.
        fragment.actionMode = null;

        if (fragment.toolbarCallback != null) {
            fragment.toolbarCallback.onToolbarUpdated(fragment.getToolbar());
        }

        // Each checked position is unchecked before clearChoices wipes the rest of the choice
        // state.
        AbsListView listView = fragment.getListView2();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                listView.setItemChecked(positions.keyAt(i), false);
            }
        }
        listView.clearChoices();

        // The switch back to no choice mode waits for a later message on the list's queue.
        listView.post(() -> fragment.getListView2().setChoiceMode(AbsListView.CHOICE_MODE_NONE));

        // The new Handler is bound to the looper of the thread running this callback.
        fragment.clearItemStates(new Handler());
    }


}
