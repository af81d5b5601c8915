/*
 * Shows a station's web player page inside a WebViewFragment. start() writes the station into an
 * Intent with NEW_TASK and CLEAR_TOP flags. onCreate loads station.webplayer_url, or finishes when
 * no station can be read. The back key goes to the fragment first.
 */
package com.hv.galsarel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragments2.WebViewFragment;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.BaseEntry;

import app.storage.Station;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Web Player")
public class WebPlayerActivity extends ActivityThemed {
    private WebViewFragment webFragment;

    public static void start(Context ctx, Station stationData) {
        Intent intent = new Intent(ctx, WebPlayerActivity.class);
        // NEW_TASK allows a launch from a context that is not an Activity. CLEAR_TOP reuses a
        // running instance and drops any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stationData.saveToIntent(intent);

        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        //allow fragment to override activity default behavior
        if (webFragment == null || !webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_web_player);

        Station station = BaseEntry.fromIntent(getIntent(), Station.class);
        if (station != null) {
            // Looking up the fragment by tag lets recreation reuse the fragment the manager
            // already holds instead of stacking a second one.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("web_fragment");
            if (!(fragment instanceof WebViewFragment)) {
                webFragment = WebViewFragment.newInstance(station.webplayer_url, true, null, null);
                // A retained fragment survives configuration changes, so the page does not reload.
                webFragment.setRetainInstance(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.webplayer_container, webFragment, "web_fragment").commit();
            } else {
                webFragment = (WebViewFragment) fragment;
            }
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
