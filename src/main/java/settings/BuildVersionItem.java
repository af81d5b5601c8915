/*
 * About-screen row that shows the build version name as its badge with no right indicator, and
 * doubles as a hidden trigger that logs a test RuntimeException through Logger.logError.
 */
package settings;

import android.os.SystemClock;
import android.view.View;

import app.build.BuildInfo;
import app.contextmenu.item.MenuItemType7;

import com.hv.galsarel.translations.R;

import logging2.Logger;

/**
 * Row giving the build version name as its badge text.
 */
class BuildVersionItem extends MenuItemType7 {

    final AboutFragment fragment;

    BuildVersionItem(AboutFragment fragment) {
        this.fragment = fragment;
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_build_version;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Ten taps within two seconds of the first one report a test exception
        return v -> {
            fragment.tapCount++;
            long currentTime = SystemClock.elapsedRealtime();
            // A new window opens on the first tap, after a reset, or once 2000 ms have passed
            // since the window began; taps at 0, 200, ... 1800 ms reach a count of 10 inside the
            // window and log, but a tenth tap at 2100 ms restarts the count at 1.
            if (fragment.firstTapTime == 0 || currentTime - fragment.firstTapTime >= 2000) {
                fragment.firstTapTime = currentTime;
                fragment.tapCount = 1;
            }

            long tapTimeDelta = currentTime - fragment.firstTapTime;

            if (tapTimeDelta < 2000 && fragment.tapCount >= 10) {
                fragment.firstTapTime = 0;
                fragment.tapCount = 0;
                Logger.logError(new RuntimeException("Test from settings"));
            }
        };
    }

    @Override
    public boolean isRightIndicatorVisible() {
        return false;
    }

    @Override
    public String getBadgeText() {
        return BuildInfo.versionName();
    }
}
