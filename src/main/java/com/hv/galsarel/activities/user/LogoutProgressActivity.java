/*
 * Reads the removeData extra, then runs the logout. When the flag is true, it first nulls the
 * position column on every station row that has one, asynchronously, and starts the logout only
 * from the update callback. Otherwise the logout starts at once. When UserManager calls onLogout,
 * this screen opens LogoutFinishActivity and finishes.
 */
package com.hv.galsarel.activities.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.UpdateListener;

import app.storage.StationRepository;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.user.UserManager;

/**
 * Performs the logout while the user waits. The screen reports completion through
 * UserManager.LogoutCallback.
 */
@ActivityName(simpleActivityName = "Logout Progress")
public class LogoutProgressActivity extends BaseAsyncActivity implements UserManager.LogoutCallback {

    @Override
    public boolean showsNavigation() {
        return false;
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    @Override
    public boolean showsMenu() {
        return false;
    }

    @Override
    public boolean showsMiniPlayer() {
        return false;
    }

    /**
     * The empty body skips super, so the back key cannot leave the screen while the logout is
     * running.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited progress view is hidden from the start.
        getProgressView().setVisibility(View.GONE);

        // False when there is no intent or no extra.
        boolean removeData = getIntent() != null && getIntent().getBooleanExtra("removeData", false);
        if (removeData) {
            // Clear station positions before logging out
            StationRepository stationTable = new StationRepository();
            stationTable.setContext(getApplicationContext());
            final ContentValues values = new ContentValues();
            // putNull writes SQL NULL, and the where clause limits the update to rows that
            // currently hold a position.
            values.putNull("position");
            stationTable.updateRawAsync(values, "position NOT NULL", null, new UpdateListener() {
                @Override
                public void onUpdate(int count) {
                    // Runs after the update whatever the count, including zero. Inside the
                    // listener, this refers to the UpdateListener, so the outer instance must be
                    // passed as the callback.
                    UserManager.getInstance().logout(getApplicationContext(), LogoutProgressActivity.this);

                }
            });
        } else {
            UserManager.getInstance().logout(getApplicationContext(), this);
        }
    }

    @Override
    public void onLogout() {
        // Continues the FLAG_ACTIVITY_FORWARD_RESULT chain to the final screen before this one
        // finishes.
        LogoutFinishActivity.start(this);
        finish();
    }

    public static void start(Context context, boolean removeData) {
        // removeData is always written, so onCreate reads the caller's value.
        context.startActivity(new Intent(context, LogoutProgressActivity.class).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtra("removeData", removeData));
    }

    // region Overrides

    @Override
    public int getLayoutRes() {
        return R.layout.layout_logout_progress_activity;
    }
    // endregion
}
