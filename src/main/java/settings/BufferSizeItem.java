/*
 * Row for the Wi-Fi buffer size. bufferSizeIndex maps the stored size to a row of the fragment's
 * buffer tables; that row's name becomes the summary and is preselected in a list dialog. The
 * chosen position comes back under result key buffer_wifi, and the fragment's listener stores the
 * matching size.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

class BufferSizeItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    BufferSizeItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_buffer_size;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            int selectedIndex = this.fragment.bufferSizeIndex(this.fragment.prefs.getPlayerBufferSize());
            if (this.fragment.isAdded()) {
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_buffer_size)
                        .setSelected(selectedIndex)
                        .setItemsRes(R.array.settings_buffer_size_names)
                        .setResultKey("buffer_wifi")
                        .show(this.fragment.getParentFragmentManager(), "buffer");
            }
        };
    }

    @Override
    public String getSummary() {
        // bufferSizeNames is indexed by the same row as bufferSizes, so both arrays must keep
        // matching order and length.
        return this.fragment.bufferSizeNames[this.fragment.bufferSizeIndex(this.fragment.prefs.getPlayerBufferSize())];
    }
}
