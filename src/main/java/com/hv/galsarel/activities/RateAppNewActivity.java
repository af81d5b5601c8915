/*
 * Asks a two-way question with two round images instead of stars. Either choice marks the app as
 * rated in Prefs, logs a fixed code and closes the screen. The love image opens
 * RateAppPlayStoreActivity. The not-love image opens RateAppProblemActivity only when problem
 * reporting is enabled in Prefs. The toolbar's already-rated item, shown according to the launch
 * extra, also marks the app as rated and stores 0, and start launches the screen and stores a
 * positive review timestamp.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.log.Logger;

import app.theme.ThemeHelper;

import analytics.AnalyticsEvent;

@SuppressLint("ClickableViewAccessibility")
@ActivityName(simpleActivityName = "Rate App")
public class RateAppNewActivity extends BaseAsyncActivity {

    /**
     * Only onAlreadyRatedClicked assigns it, and that assignment sets 0, so it stays 0 in this
     * screen.
     */
    private int rating = 0;
    private boolean showLaterButtons = true;

    @Override
    public boolean isSimpleActivity() {
        return true;
    }

    @Override
    public boolean shouldShowMenu() {
        return false;
    }

    @Override
    public boolean shouldShowSubtitle() {
        return false;
    }

    @Override
    public boolean shouldShowRating() {
        return false;
    }

    @Override
    public boolean shouldShowNavigationIcon() {
        return false;
    }

    @Override
    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // Defaults to true when the extra is absent.
            showLaterButtons = getIntent().getBooleanExtra("showNotNowLaterButtons", true);
        }

        ((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar)).getMenu()
                .add(R.string.already_rated)
                .setVisible(showLaterButtons)
                .setOnMenuItemClickListener(this::onAlreadyRatedClicked)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        ImageView love = findViewById(R.id.love_img);
        ImageView not_love = findViewById(R.id.not_love_img);

        // Both images get the circle_primary background tinted with the theme's primary color.
        love.setBackground(ThemeHelper.tintDrawable(ContextCompat.getDrawable(this, R.drawable.circle_primary), ThemeHelper.getPrimaryColor(this)));
        not_love.setBackground(ThemeHelper.tintDrawable(ContextCompat.getDrawable(this, R.drawable.circle_primary), ThemeHelper.getPrimaryColor(this)));
        // The not-love image leads to the problem flow, and the love image leads to the store
        // screen.
        not_love.setOnClickListener(this::onProblemClicked);
        love.setOnClickListener(this::onPlayStoreClicked);
    }

    private boolean onAlreadyRatedClicked(MenuItem item) {
        rating = 0;
        Prefs preferences = Prefs.get(getApplicationContext());
        preferences.setRated();
        preferences.setUserSelectedRate(rating);
        Logger.logEvent("User Rate", rating);
        Logger.logEvent("App Force Flush Settings", "RATE_ALREADY_RATED");
        finish();
        return false;
    }

    private void onPlayStoreClicked(View v) {
        // The app is marked as rated before the store screen opens, whatever happens there.
        Prefs.get(getApplicationContext()).setRated();
        Intent goToMarket = new Intent(this, RateAppPlayStoreActivity.class);
        startActivity(goToMarket);
        finish();

        // The "User Rate" value 101 here and 102 in onProblemClicked tell the two choices apart,
        // and both lie outside the 0 to 5 range the star screen logs.
        Logger.logEvent("User Rate", 101);
        Logger.dispatchMessage(new AnalyticsEvent("Rate App"));
        Logger.logEvent("App Force Flush Settings", "RATE");

    }

    private void onProblemClicked(View v) {
        Prefs.get(getApplicationContext()).setRated();
        // When problem reporting is disabled, the screen just closes, but the app is still marked
        // as rated.
        if (Prefs.get(getApplicationContext()).isProblemReportEnabled()) {
            Intent problemIntent = new Intent(this, RateAppProblemActivity.class);
            startActivity(problemIntent);
        }
        finish();

        Logger.logEvent("User Rate", 102);
        Logger.dispatchMessage(new AnalyticsEvent("Rate App"));
        Logger.logEvent("App Force Flush Settings", "RATE");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_rate_view;
    }

    @Override
    public int getNavigationIconResId() {
        return R.drawable.ic_close;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "rating" key as the star screen.
        outState.putInt("rating", rating);
        super.onSaveInstanceState(outState);
    }

    public static void start(Context context, boolean showNotNowLaterButtons, long timestamp) {
        Intent start = new Intent(context, RateAppNewActivity.class);
        start.putExtra("showNotNowLaterButtons", showNotNowLaterButtons);
        context.startActivity(start);

        // Zero or negative timestamps are not stored.
        if (timestamp > 0) {
            Prefs.get(context).setReviewTimestamp(timestamp);
        }
    }
}
