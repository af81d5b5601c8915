package com.hv.galsarel.activities.tv;

import android.os.Bundle;

import app.annotations.ActivityName;

import com.hv.galsarel.R;

import search.TvSearchFragment;

import ui.TvActivity;

@ActivityName(simpleActivityName = "Search")
public final class SearchActivityTV extends TvActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_explore);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .s()
                    .o(R.id.main_browse_fragment, new TvSearchFragment())
                    .j();
        }
    }

}
