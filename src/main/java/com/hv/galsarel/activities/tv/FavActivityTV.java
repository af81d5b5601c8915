/*
 * Hosts the TV favourites list by placing a TvFavFragment into the browse container of the shared
 * explore layout.
 */
package com.hv.galsarel.activities.tv;

import android.os.Bundle;

import app.annotations.ActivityName;

import com.hv.galsarel.R;

import fav.TvFavFragment;

import com.hv.galsarel.proto.ActivityThemed;

@ActivityName(simpleActivityName = "Fav")
public final class FavActivityTV extends ActivityThemed {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_explore);

        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment itself, and replacing it again would drop that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_browse_fragment, new TvFavFragment())
                    .commit();
        }

    }
}
