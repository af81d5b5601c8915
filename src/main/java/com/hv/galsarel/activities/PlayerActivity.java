/*
 * Hosts the player in a single PlayerFragment and hands the user's choice back to the caller as an
 * integer "action" extra in the result. onCreate applies the theme, sets the status bar colors,
 * inflates the host layout, then reuses or adds the fragment by tag before calling initPlayerHost.
 * onStationChanged forwards station updates to the fragment once it exists. Each finishWith method
 * and openAlarmSetup sets RESULT_OK with a fixed code and then calls finish, which plays the close
 * animation.
 */
package com.hv.galsarel.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.hv.galsarel.R;
import com.hv.galsarel.fragments.PlayerFragment;

import app.annotations.ActivityName;

import base.BasePlayerActivity;

import app.theme.ThemeHelper;

import app.cover.ColorUtils;
import app.storage.Station;

@ActivityName(simpleActivityName = "Player")
public class PlayerActivity extends BasePlayerActivity {

    /**
     * Assigned in onCreate, either from the fragment manager or from the newly created fragment;
     * it is null before that.
     */
    private PlayerFragment playerFragment;

    @Override
    public int getTabId() {
        return 1;
    }

    @Override
    public void onStationChanged(Station item, long timestamp) {
        super.onStationChanged(item, timestamp);
        // Station updates can arrive before onCreate has assigned the fragment, so they are
        // dropped until then.
        if (playerFragment != null) {
            playerFragment.updateStation(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(0, R.anim.activity_close_hold_exit);
    }

    @Override
    public int getActivityType() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so it is already in effect when the base
        // class and the layout inflate views.
        ThemeHelper.applyActivityTheme(this);

        super.onCreate(savedInstanceState);

        // The open animation plays only on first creation; it is skipped when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.activity_open_hold_enter, R.anim.activity_open_enter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar is transparent when edge-to-edge is allowed. Otherwise it is black in
            // the dark theme and colorPrimaryDark in a light theme.
            if (ThemeHelper.isEdgeToEdgeAllowed(this)) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().setStatusBarColor(ThemeHelper.isDarkTheme(this)
                        ? Color.BLACK
                        : ColorUtils.resolveColorAttr(this, R.attr.colorPrimaryDark));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears only the light-status-bar flag and keeps the other flags, so the status bar
            // icons are drawn light.
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_view_player_host);

        // After recreation, the fragment manager restores the fragment itself. Looking it up by
        // tag first prevents a second copy from being added, and the assignment inside replace
        // stores a new one in the field.
        playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag("player_fragment");
        if (playerFragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.playerHostContainer, playerFragment = new PlayerFragment(), "player_fragment")
                    .commit();
        }

        initPlayerHost();
    }

    public void finishWithActionPause() {
        // setResult must come before finish to be delivered. The action codes used in this class
        // are 1 skip, 2 play, 3 stop, 4 pause and 5 alarm setup.
        setResult(RESULT_OK, new Intent().putExtra("action", 4));
        finish();
    }

    public void finishWithActionPlay() {
        setResult(RESULT_OK, new Intent().putExtra("action", 2));
        finish();
    }

    public void finishWithActionStop() {
        setResult(RESULT_OK, new Intent().putExtra("action", 3));
        finish();
    }

    public void finishWithActionSkip() {
        setResult(RESULT_OK, new Intent().putExtra("action", 1));
        finish();
    }

    /**
     * The station's page is opened by the dashboard this screen returns to (action 4).
     */
    public void openWebsite() {
        finishWithActionPause();
    }

    /**
     * The alarm setup for the playing station is opened by the dashboard this screen returns to
     * (action 5).
     */
    public void openAlarmSetup() {
        setResult(RESULT_OK, new Intent().putExtra("action", 5));
        finish();
    }
}
