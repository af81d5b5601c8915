/*
 * Button row that puts every advanced audio setting back to its default in one click. It writes
 * the defaults, then rebinds this list and the sibling instances, reinitialises the player,
 * dispatches logging and analytics events and shows a confirmation toast.
 */
package settings;

import android.view.View;

import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;

import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.MenuItemType7;
import app.log.Logger;
import app.theme.ThemeHelper;

class RestoreDefaultsItem extends MenuItemType7 {

    final AdvancedSettingsFragment2 fragment;

    RestoreDefaultsItem(AdvancedSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_restore_defaults;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // The defaults are written even if the fragment is no longer added. The values are:
            // output method 0 (automatic), sample rate 0 (default), 16-bit on, bundled AAC decoder
            // loaded, so the system-decoder checkbox reads unchecked, and experimental engine off.
            fragment.prefs.setAudioOutputMethod(0);
            fragment.prefs.setSampleRate(0);
            fragment.prefs.putBoolean("config_use_16_bits", true);
            fragment.prefs.putBoolean("config_load_aac_decoder", true);
            fragment.prefs.setExperimentalEngine(false);
            // Only the UI refresh, player reinit, events and toast depend on the fragment still
            // being attached.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                if (fragment.recyclerView != null) {
                    if (fragment.recyclerView.getAdapter() != null) {
                        fragment.recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                fragment.refreshSiblings();
                PlayerService.reinitBass();
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("BASS Use System AAC Decoder"));
                ToastUtils.showToast(fragment.getActivity(), R.string.settings_toast_reset_defaults, false);
            }
        };
    }

    @Override
    public int getIconRes() {
        // Resolves the icon from the current theme through the fragment's activity, though
        // isIconVisible hides it.
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_ic_build_24dp);
    }

    @Override
    public boolean isIconVisible() {
        return false;
    }

    public boolean isHighlighted() {
        return false;
    }
}
