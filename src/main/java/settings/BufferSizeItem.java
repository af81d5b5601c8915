package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import java.util.Arrays;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;

/**
 * Row for the Wi-Fi buffer size. The stored size is turned into an index into bufferSizes, and the
 * same index selects the label from bufferSizeNames.
 */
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
            // binarySearch needs bufferSizes sorted ascending. A stored size that is not listed
            // selects the entry below it, or the first entry when it is below every entry.
            int selectedIndex = Arrays.binarySearch(this.fragment.bufferSizes, this.fragment.prefs.getPlayerBufferSize());
            if (selectedIndex < 0) {
                selectedIndex = Math.max(0, -selectedIndex - 2);
            }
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
        // The same lookup as the click handler, so the summary and the dialog selection agree.
        int selectedIndex = Arrays.binarySearch(this.fragment.bufferSizes, this.fragment.prefs.getPlayerBufferSize());

        if (selectedIndex < 0) {
            selectedIndex = Math.max(0, -selectedIndex - 2);
        }

        return this.fragment.bufferSizeNames[selectedIndex];
    }
}
