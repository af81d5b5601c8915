/*
 * Runs the multi-select action mode of the favourites editor. On creation it records the mode on
 * the editor, adds a delete item that opens a confirmation dialog, and removes the list's context
 * menu. On destruction it restores the context menu, clears the selection and redraws the list.
 * The dialog's answer returns to the editor under request key "message_fav_editor" with result key
 * "del_selected", and the editor does the actual deletion there.
 */
package com.hv.galsarel.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hv.galsarel.base.R;

import app.dialogs.InfoDialog;
import app.theme.ThemeHelper;

class ActionModeCallback extends FavStationsEditor.ActionModeBase {

    private final FavStationsEditor editor;

    ActionModeCallback(final FavStationsEditor editor, View contentView) {
        super(contentView);
        this.editor = editor;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // Set before updateActionModeTitle further down, which does nothing while actionMode is
        // null.
        editor.actionMode = mode;

        deleteItem = menu.add(com.hv.galsarel.translations.R.string.fav_edit_context_delete).setIcon(
                ThemeHelper.getTintedDrawable(editor, R.drawable.ic_outline_delete,
                        ThemeHelper.getThemeAttrColor(editor, R.attr.theme_text_compat))
        ).setOnMenuItemClickListener(item -> {
            InfoDialog.InfoDialogBuilder infoDialog = new InfoDialog.InfoDialogBuilder()
                    .setStyle(R.style.AppCentered_MaterialAlertDialog)
                    .setIcon(R.drawable.ic_outline_delete)
                    .setTitle(com.hv.galsarel.translations.R.string.fav_edit_delete_selection_dialog_title)
                    .setMessage(com.hv.galsarel.translations.R.string.fav_edit_delete_selection_dialog_message)
                    .setOkButton(com.hv.galsarel.translations.R.string.fav_edit_context_delete)
                    .setResultKey("del_selected")
                    .setRequestKey("message_fav_editor");
            infoDialog.show(editor.getSupportFragmentManager(), "confirm_del");
            return false;
        });

        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // While the mode is active the list has no context menu; onDestroyActionMode registers it
        // again.
        editor.unregisterForContextMenu(editor.recyclerView);

        editor.updateActionModeTitle();
        // Rebinds every row so each shows its highlight and hides its overflow frame, which bind
        // ties to isInSelectionMode.
        editor.adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        editor.registerForContextMenu(editor.recyclerView);
        editor.actionMode = null;
        // Clearing here means the selection is discarded however the mode ends, including the
        // finish() that follows a bulk deletion.
        editor.selectedUris.clear();
        editor.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }
}
