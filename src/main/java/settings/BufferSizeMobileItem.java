/*
 * Row for the mobile-data buffer size. It works like the Wi-Fi row but reads
 * getPlayerBufferSizeMobile and returns its choice under result key buffer_mobile. The fragment's
 * listener turns that position back into a size from bufferSizes.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

class BufferSizeMobileItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    BufferSizeMobileItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_buffer_size_mobile;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            int selectedIndex = this.fragment.bufferSizeIndex(this.fragment.prefs.getPlayerBufferSizeMobile());
            if (this.fragment.isAdded()) {
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_buffer_size_mobile)
                        .setSelected(selectedIndex)
                        .setItemsRes(R.array.settings_buffer_size_names)
                        .setResultKey("buffer_mobile")
                        .show(this.fragment.getParentFragmentManager(), "buffer_mobile");
            }
        };
    }

    @Override
    public String getSummary() {
        // Example: a stored size between two table entries shows the name of the lower entry, as
        // bufferSizeIndex rounds down.
        return this.fragment.bufferSizeNames[this.fragment.bufferSizeIndex(this.fragment.prefs.getPlayerBufferSizeMobile())];
    }
}
