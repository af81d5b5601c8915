/*
 * Hosts the queue fragment in a player activity, closes the screen when the navigation icon is
 * clicked, and passes player events straight up to the base class.
 */
package com.hv.galsarel.activities;

import android.os.Bundle;
import android.view.View;

import com.hv.galsarel.R;

import app.fragments2.QueueFragment;

import base.BasePlayerActivity;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.PlayerEvent;

import androidx.annotation.UiThread;

public class QueueActivity extends BasePlayerActivity implements NavigationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);

        // Only on first creation, because on recreation the fragment manager restores the earlier
        // fragment, which a fresh replace would discard.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new QueueFragment(), "queue_fragment").commit();
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @UiThread
    @Override
    public void onPlayerCallback(PlayerEvent state) {
        super.onPlayerCallback(state);
    }
}
