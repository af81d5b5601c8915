/*
 * Base for settings screens. It shows one fragment from createSettingsFragment, with animation
 * disabled, in the mainFrame layout and paints the window with the toolbar color. Unless a
 * subclass turns isBottomAdEnabled off, it sets up the bottom ad with position 2 and theme mode 1.
 */
package com.hv.galsarel.proto.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;

import app.theme.ThemeHelper;

import app.fragments.BaseFragment;

public abstract class BaseSettingsActivity extends ActivityWithBottomAd {

    private BaseFragment settingsFragment = null;

    public abstract BaseFragment createSettingsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_with_frame);
        getWindow().getDecorView().setBackgroundColor(ThemeHelper.getToolbarBgColor(this));

        if (isBottomAdEnabled()) {
            initBottomAd();
        }

        // After recreation the fragment manager restores the fragment itself, so it is only
        // created on a fresh start. The field then stays null until getSettingsFragment finds the
        // restored fragment in mainFrame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFrame, settingsFragment = createSettingsFragment().setAnimationDisabled(true))
                    .commit();
        }
    }

    public boolean isBottomAdEnabled() {
        return true;
    }

    @Nullable
    public BaseFragment getSettingsFragment() {
        if (settingsFragment == null) {
            settingsFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        }
        return settingsFragment;
    }

    @Override
    public int getThemeMode() {
        return 1;
    }

    @Override
    public int getAdPosition() {
        return 2;
    }
}
