/*
 * Checkable alarm row whose check mark is the inverse of the sound-backup preference, so checked
 * means backup is disabled. A toggle stores the negation and refreshes sibling settings fragments.
 * While the fragment is attached, it also logs an app-info event and an analytics message.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class AlarmSoundBackupItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    AlarmSoundBackupItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_disable_alarm_sound_backup;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isChecked() {
        // Inverted: with backup enabled the row shows unchecked, so checking it turns backup off.
        return !this.fragment.prefs.isPlayerEnableSoundBackup();
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            // Negated again, so checking the box (isChecked true) stores false for backup enabled.
            this.fragment.prefs.setPlayerEnableSoundBackup(!isChecked);
            this.fragment.notifyOtherSettings();
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Disable Alarm Sound Backup"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_disable_alarm_sound_backup_desc);
    }
}
