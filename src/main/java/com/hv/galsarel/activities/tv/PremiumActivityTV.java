/*
 * Shows the TV premium purchase screen on top of the shared purchase activity, setting its
 * background image and title text after inflating its layout.
 */
package com.hv.galsarel.activities.tv;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotations.ActivityName;

import com.hv.galsarel.R;

import ui.TvPurchaseActivity;

@ActivityName(simpleActivityName = "Premium")
public final class PremiumActivityTV extends TvPurchaseActivity {
    /**
     * Reports layout variant 2 to the purchase base class in place of its own implementation.
     */
    @Override
    public int getLayoutVariant() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_premium);
        ((ImageView) findViewById(R.id.bg)).setImageResource(R.drawable.rio_activity_bg);
        ((TextView) findViewById(R.id.mainText)).setText(R.string.tv_premium_title);
    }
}
