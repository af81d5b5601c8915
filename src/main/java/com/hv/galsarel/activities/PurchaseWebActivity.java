/*
 * Shows the URL from the launching intent in a web view fragment. The activity closes once the
 * base class reports the user as premium, and closes at once when no URL was passed. Back-press,
 * navigation-icon and no-URL exits set RESULT_OK.
 */
package com.hv.galsarel.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.hv.galsarel.R;

import app.fragments2.WebViewFragment;

import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.NavigationListener;

import app.annotations.ActivityName;

import logging2.Logger;

import app.cover.IntentHelper;

@ActivityName(simpleActivityName = "Web Purchase [A]")
@Deprecated
public class PurchaseWebActivity extends ActivityThemed implements NavigationListener {

    private WebViewFragment webFragment;

    public PurchaseWebActivity() {
        Logger.log("PurchaseWebActivity");
    }

    @Override
    public void onBillingReady() {
        super.onBillingReady();
        // The activity closes once the base class reports the purchase done (the user is premium).
        if (isPremium()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The web fragment gets the first chance to consume the back press
        if (webFragment == null || !webFragment.handleBackPressed()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_host);

        if (IntentHelper.getUrl(getIntent()) != null) {

            // After recreation the fragment manager has already restored the tagged fragment, so
            // it is reused instead of a second one being added. The field must still be
            // reassigned, because the new activity instance starts with it null.
            Fragment f = getSupportFragmentManager().findFragmentByTag("web_fragment");
            if (!(f instanceof WebViewFragment)) {

                webFragment = WebViewFragment.newInstance(IntentHelper.getUrl(getIntent()), false, null, null);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, webFragment, "web_fragment")
                        .commit();

            } else {
                webFragment = (WebViewFragment) f;
            }

        } else {
            // Without a URL there is nothing to load, so the activity closes before showing
            // anything.
            setResult(RESULT_OK);
            finish();
        }
    }

    public int getNavigationMode() {
        return 1;
    }

    @Override
    public void onNavigationIconClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
