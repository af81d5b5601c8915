package com.hv.galsarel.activities.tv;

import android.os.Bundle;

import analytics.ScreenName;

import com.hv.galsarel.R;

import fav.TvFavFragment;

import ui.TvActivity;

@ScreenName(simpleActivityName = "Fav")
public final class FavActivityTV extends TvActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_explore);

        // Skipped when restoring from saved state, since the fragment manager brings back its own
        // fragments; running again would create a second TvFavFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .s()
                    .o(R.id.main_browse_fragment, new TvFavFragment())
                    .j();
        }

    }
}
