package com.hv.galsarel.activities;

import app.annotations.ActivityName;
import app.fragments.BaseFragment;
import app.fragments2.PremiumInfoFragment;
import base.BaseReportActivity;

/**
 * Host of PremiumInfoFragment: the premium products and what premium unlocks.
 */
@ActivityName(simpleActivityName = "Premium Info")
public class PremiumInfoActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new PremiumInfoFragment();
    }
}
