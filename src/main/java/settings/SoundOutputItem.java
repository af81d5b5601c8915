/*
 * Row that shows the audio output method and opens a single-choice dialog to change it. Both the
 * summary and the dialog use a label array chosen by API level, with entry 0 meaning automatic.
 * The chosen index comes back under the "sound_output" key to the fragment's result listener,
 * which stores it as the output method.
 */
package settings;

import android.os.Build;
import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;
import app.theme.ThemeHelper;

class SoundOutputItem extends MenuItemType7 {

    final AdvancedSettingsFragment2 fragment;

    SoundOutputItem(AdvancedSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_advanced_sound_output;
    }

    @Override
    public String getSummary() {
        // Devices on API 27 (O_MR1) and later use one label array and older devices use the other,
        // so the indexes must line up with the stored method values on each.
        String[] values = fragment.getResources().getStringArray(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ?
                        R.array.settings_advanced_sound_output_values :
                        R.array.settings_advanced_sound_output_values_before_api27);
        // The stored method is used directly as an array index, so it must lie within the chosen
        // array.
        int request = fragment.prefs.getAudioOutputMethodSafe();
        String sel = values[request];
        if (request == 0) {
            // automatic choice: show which output method is actually used
            switch (fragment.prefs.getAudioOutputMethod()) {
                case 1:
                    sel += " (AudioTrack)";
                    break;
                case 2:
                    sel += " (OpenSL ES)";
                    break;
                case 3:
                    sel += " (AAudio)";
                    break;
            }
        }
        return sel;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                String[] values = fragment.getResources().getStringArray(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ?
                                R.array.settings_advanced_sound_output_values :
                                R.array.settings_advanced_sound_output_values_before_api27);
                int selected = fragment.prefs.getAudioOutputMethodSafe();
                // In the dialog the automatic entry is labelled with the default method rather
                // than the one in use. For example, a default of 2 shows the first entry followed
                // by " (OpenSL ES)".
                switch (fragment.prefs.getDefaultAudioOutputMethod()) {
                    case 1:
                        values[0] += " (AudioTrack)";
                        break;
                    case 2:
                        values[0] += " (OpenSL ES)";
                        break;
                    case 3:
                        values[0] += " (AAudio)";
                        break;
                }
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_advanced_sound_output)
                        .setSelected(selected)
                        .setItems(values)
                        .setResultKey("sound_output")
                        .show(fragment.getParentFragmentManager(), "sound_output");
            }
        };
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_ic_build_24dp);
    }

    @Override
    public boolean isIconVisible() {
        return false;
    }
}
