/*
 * Collects a one-to-five star rating, stores it in Prefs and logs it. All five star views share a
 * single click handler that sets rating. updateStars then redraws the stars and enables Submit
 * only once a star is chosen, and rating survives recreation through the saved instance state.
 * Submit marks the app as rated when a star is chosen, stores the value, and on five stars opens
 * RateAppPlayStoreActivity. The toolbar's already-rated item and the not-now button both close the
 * screen, and start launches it and can record a review timestamp.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.log.Logger;

import analytics.AnalyticsEvent;

@SuppressLint("ClickableViewAccessibility")
@ActivityName(simpleActivityName = "Rate App")
public class RateAppActivity extends BaseAsyncActivity {

    /**
     * 0 means no star is chosen; otherwise 1 to 5, set by onStarClicked or restored from saved
     * state.
     */
    private int rating = 0;
    /**
     * Comes from the launch extra and only controls whether the already-rated menu item is
     * visible.
     */
    private boolean showLaterButtons = true;

    private ImageView[] starViews;
    private Button submitButton;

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
    public boolean shouldShowNavigationIcon() {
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

        setToolbarTitleView(findViewById(R.id.title));

        // Restored before updateStars runs at the end of onCreate, so the recreated screen draws
        // the saved stars.
        if (savedInstanceState != null) {
            rating = savedInstanceState.getInt("rating", 0);
        }

        // Index i holds star i + 1; updateStars depends on this order.
        starViews = new ImageView[]{
                findViewById(R.id.one),
                findViewById(R.id.two),
                findViewById(R.id.three),
                findViewById(R.id.four),
                findViewById(R.id.five)};
        final int n = starViews.length;
        for (int i = 0; i < n; i++) {
            // Every star gets the same handler, which tells them apart by view id.
            starViews[i].setOnClickListener(this::onStarClicked);
        }
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this::onSubmitClicked);

        Button notNow = findViewById(R.id.not_now);
        notNow.setOnClickListener(this::onNotNowClicked);
        notNow.setText(R.string.not_now);
        // The not-now button is shown whether or not showLaterButtons is set.
        notNow.setVisibility(View.VISIBLE);

        updateStars();
    }

    private boolean onAlreadyRatedClicked(MenuItem item) {
        // Stores 0 as the selected rating while still marking the app as rated.
        rating = 0;
        Prefs preferences = Prefs.get(getApplicationContext());
        preferences.setRated();
        preferences.setUserSelectedRate(rating);
        Logger.logEvent("User Rate", rating);
        Logger.logEvent("App Force Flush Settings", "RATE_ALREADY_RATED");
        finish();
        return false;
    }

    private void onStarClicked(View v) {
        // A view id outside these five cases leaves rating unchanged.
        switch (v.getId()) {
            case R.id.one:
                rating = 1;
                break;
            case R.id.two:
                rating = 2;
                break;
            case R.id.three:
                rating = 3;
                break;
            case R.id.four:
                rating = 4;
                break;
            case R.id.five:
                rating = 5;
                break;
        }
        updateStars();
    }

    private void onSubmitClicked(View v) {
        // Only a chosen star marks the app as rated; Submit is disabled at 0 by updateStars.
        if (rating > 0) {
            Prefs preferences = Prefs.get(getApplicationContext());
            preferences.setRated();
        }
        Prefs.get(getApplicationContext()).setUserSelectedRate(rating);
        // Example: a rating of 5 opens the store screen and closes this one, 1 to 4 only close it,
        // and 0 keeps it open, although the value is still stored and logged.
        if (rating == 5) {
            Intent goToMarket = new Intent(this, RateAppPlayStoreActivity.class);
            startActivity(goToMarket);
            finish();
        } else if (rating != 0) {
            finish();
        }

        // finish only schedules the close, so this logging still runs on every path.
        Logger.logEvent("User Rate", rating);
        Logger.dispatchMessage(new AnalyticsEvent("Rate App"));
        Logger.logEvent("App Force Flush Settings", "RATE");
    }

    private void onNotNowClicked(View v) {
        // This is the only path that sets a result explicitly.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_rate_us;
    }

    @Override
    public int getNavigationIconResId() {
        return R.drawable.ic_close;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onCreate.
        outState.putInt("rating", rating);
        super.onSaveInstanceState(outState);
    }

    public static void start(Context context, boolean showNotNowLaterButtons, long timestamp) {
        Intent start = new Intent(context, RateAppActivity.class);
        start.putExtra("showNotNowLaterButtons", showNotNowLaterButtons);
        context.startActivity(start);

        // The timestamp is stored only when it is positive, after the launch has been requested.
        if (timestamp > 0) {
            Prefs.get(context).setReviewTimestamp(timestamp);
        }
    }

    private void updateStars() {
        // All stars are reset to empty first, so lowering the rating clears the higher ones.
        // Example: rating 3 enters case 3 and fills indices 2, 1 and 0, while 3 and 4 stay empty;
        // 0 matches no case and leaves every star empty.
        for (ImageView view : starViews) {
            view.setImageResource(R.drawable.ic_star_large_0);
        }
        // Falls through so every star up to the rating gets filled.
        switch (rating) {
            case 5:
                starViews[4].setImageResource(R.drawable.ic_star_large_1);
            case 4:
                starViews[3].setImageResource(R.drawable.ic_star_large_1);
            case 3:
                starViews[2].setImageResource(R.drawable.ic_star_large_1);
            case 2:
                starViews[1].setImageResource(R.drawable.ic_star_large_1);
            case 1:
                starViews[0].setImageResource(R.drawable.ic_star_large_1);
        }
        // Submit is enabled only once a star is chosen, and updateButtonStyle restyles the button
        // to match.
        submitButton.setEnabled(rating > 0);
        updateButtonStyle(submitButton);
    }
}
