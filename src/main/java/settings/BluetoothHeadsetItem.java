/*
 * Settings row that opens the Bluetooth headset autoplay screen when Bluetooth autostart is on in
 * Prefs, and otherwise shows a toast saying it is disabled for now.
 */
package settings;

import android.view.View;

import com.hv.galsarel.activities.settings.SettingsBluetoothActivity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;

import app.contextmenu.item.ClickableItem;

class BluetoothHeadsetItem extends ClickableItem {

    final AdvancedSettingsFragment fragment;

    BluetoothHeadsetItem(final AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_auto_play_bt_headset;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Prefs is read again at click time from the view's context, so the choice follows the
            // current value rather than the one at bind time.
            if (Prefs.getInstance(v.getContext()).isBtAutostartEnabled()) {
                SettingsBluetoothActivity.launch(fragment.getActivity());
            } else {
                ToastUtils.showToast(fragment.getActivity(), R.string.temporary_disabled, false);
            }
        };
    }

    public boolean opensScreen() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Reads the same flag as the click listener, so the row looks disabled exactly when a
        // click would only show the toast.
        return Prefs.getInstance(fragment.getActivity()).isBtAutostartEnabled();
    }

    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_auto_play_bt_headset_desc);
    }
}
