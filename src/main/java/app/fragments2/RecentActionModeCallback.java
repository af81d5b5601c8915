/*
 * Runs the multi-select action mode of the recent stations list. On creation it stores the mode on
 * the fragment, redraws the rows and adds one delete item to the menu. On destruction it clears
 * every selection and returns the list to plain taps. The delete item only opens a confirmation
 * dialog. The rows are removed later, when the fragment's listener for request key
 * "message_recent_stations" gets a true "del_selected" result.
 */
package app.fragments2;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.hv.galsarel.base.R.attr;
import com.hv.galsarel.base.R.drawable;
import com.hv.galsarel.base.R.style;
import com.hv.galsarel.translations.R.string;

import app.cover.ActionBarTintCallback;
import app.dialogs.InfoDialog;
import app.theme.ThemeHelper;

class RecentActionModeCallback extends ActionBarTintCallback {
    final RecentStationsFragment fragment;
    RecentActionModeCallback(RecentStationsFragment fragment, View decorView) {
        super(decorView);
        this.fragment = fragment;
    }

    /**
     * Returns false because the delete item has its own click listener, so there is nothing to
     * handle here.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);

        // The mode is stored before the redraw so that rows bound afterwards see a non-null
        // actionMode. They then hide their actions and the play icon.
        fragment.actionMode = mode;
        fragment.createAdapter ().notifyDataSetChanged();

        MenuItem deleteItem = menu.add(string.label_delete)
                .setOnMenuItemClickListener (clicked -> {
                    // The array can keep positions whose value is false, so the loop looks for at
                    // least one true entry. closeState stays true only when no row is really
                    // checked.
                    SparseBooleanArray checked = fragment.getListView2().getCheckedItemPositions();
                    if (checked != null && checked.size() > 0) {
                        boolean closeState = true;
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                closeState = false;
                                break;
                            }
                        }

                        if (!closeState) {
                            // This dialog only asks for confirmation; the fragment's result
                            // listener deletes the rows and finishes the mode.
                            new InfoDialog.InfoDialogBuilder()
                                    .setStyle(style.AppCentered_MaterialAlertDialog)
                                    .setIcon(drawable.ic_outline_delete)
                                    .setTitle(string.recent_delete_items_title)
                                    .setMessage(string.recent_delete_items_msg)
                                    .setOkButton(string.label_delete)
                                    .setResultKey("del_selected")
                                    .setRequestKey("message_recent_stations")
                                    .show(fragment.getParentFragmentManager(), "confirm_del");
                            return true;
                        } else {
                            // If no row is checked, the mode ends instead of asking.
                            mode.finish();
                        }
                    } else {
                        mode.finish();
                    }
                    return true;
                });
        deleteItem.setIcon(ThemeHelper.getTintedDrawable(fragment.requireContext(), drawable.ic_outline_delete, ThemeHelper.getThemeAttrColor(fragment.getActivity(), attr.theme_text_compat)));
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        fragment.updateActionTitle();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // actionMode is cleared first so that any row redrawn from now on binds in normal mode.
        fragment.actionMode = null;
        SparseBooleanArray checked = fragment.getListView2().getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                // Each recorded position is unchecked before clearChoices resets the list's whole
                // selection.
                fragment.getListView2().setItemChecked(checked.keyAt(i), false);
            }
        }
        fragment.getListView2().clearChoices();
        // The switch to CHOICE_MODE_NONE is posted, so it runs after the current message on the
        // list's thread has finished.
        fragment.getListView2().post(() -> fragment.getListView2().setChoiceMode(AbsListView.CHOICE_MODE_NONE));
        // Clears the drawable state of each visible row's background after a short delay.
        fragment.resetItemStates(new Handler());
    }
}
