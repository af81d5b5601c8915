/*
 * Hosts TV search by placing a TvSearchFragment into the browse container of the same explore
 * layout used for favourites.
 */
package com.hv.galsarel.activities.tv;

import android.os.Bundle;

import app.annotations.ActivityName;

import com.hv.galsarel.R;

import search.TvSearchFragment;

import com.hv.galsarel.proto.ActivityThemed;

@ActivityName(simpleActivityName = "Search")
public final class SearchActivityTV extends ActivityThemed {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_explore);

        // Skipped when restoring, because the fragment manager has already re-added the saved
        // search fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_browse_fragment, new TvSearchFragment())
                    .commit();
        }
    }

}
