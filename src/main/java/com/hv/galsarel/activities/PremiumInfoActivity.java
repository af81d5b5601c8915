package com.hv.galsarel.activities;

import android.os.Bundle;

import app.annotations.ActivityName;
import app.fragments.BaseFragment;
import app.fragments2.PremiumInfoFragment;
import base.BaseReportActivity;

/**
 * Host of PremiumInfoFragment: the premium products and what premium unlocks.
 */
@ActivityName(simpleActivityName = "Premium Info")
public class PremiumInfoActivity extends BaseReportActivity {

    /**
     * This screen sells: its billing view model is created before the fragment, which lists the
     * store's products through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getBillingManager();
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseFragment createDataSource() {
        return new PremiumInfoFragment();
    }
}
