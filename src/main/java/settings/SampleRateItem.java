/*
 * Row that shows the configured audio sample rate and opens a single-choice dialog to change it.
 * The dialog's first entry stands for the default rate and the rest list the available rates. The
 * chosen index comes back under the "frequency" key to the fragment's result listener, which turns
 * it back into a rate and stores it.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import java.util.ArrayList;

import app.dialogs.ListChoiceDialog;
import app.contextmenu.item.MenuItemType7;
import app.theme.ThemeHelper;

class SampleRateItem extends MenuItemType7 {

    final AdvancedSettingsFragment2 fragment;

    SampleRateItem(AdvancedSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_advanced_sample_rate;
    }

    @Override
    public String getSummary() {
        // A stored 0 means no fixed rate is configured. The summary then shows the default label
        // with the rate reported by getAudioSampleRate, and otherwise shows the configured number
        // itself.
        int value = fragment.prefs.getSampleRateConfig();
        if (value == 0) {
            return fragment.getResources().getString(R.string.settings_player_auto_open_default) + " (" + fragment.prefs.getAudioSampleRate() + ")";
        }
        return value + "";
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                int value = fragment.prefs.getSampleRateConfig();
                ArrayList<String> frequenciesConverted = new ArrayList<>();
                // Entry 0 is the default choice and is labelled with getDefaultSampleRate. The
                // fragment's listener maps index 0 back to the stored value 0.
                frequenciesConverted.add(fragment.getResources().getString(R.string.settings_player_auto_open_default) + " (" + fragment.prefs.getDefaultSampleRate() + ")");
                // The index stays 0, the default entry, when the stored value is 0 or is not among
                // the available rates.
                int selected = 0;
                int idx = 1;
                ArrayList<Integer> frequencies = fragment.prefs.getAvailableSampleRates();
                for (Integer freq : frequencies) {
                    frequenciesConverted.add(freq.toString());
                    // Compares boxed Integer to int through equals, which autoboxes value. For
                    // example, a stored 48000 with rates [44100, 48000] selects index 2.
                    if (freq.equals(value)) {
                        selected = idx;
                    }
                    idx++;
                }
                new ListChoiceDialog.Builder()
                        .setTitleRes(R.string.settings_advanced_sample_rate)
                        .setSelected(selected)
                        .setItems(frequenciesConverted.toArray(new String[0]))
                        .setResultKey("frequency")
                        .show(fragment.getParentFragmentManager(), "freq");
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
