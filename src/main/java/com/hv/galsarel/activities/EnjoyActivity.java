package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hv.galsarel.R;
import analytics.AnalyticsEvent;
import com.hv.galsarel.proto.ActivityThemed;

/**
 * Asks whether the user enjoys the app and routes the answer to either the rating screen or the
 * review screen.
 */
public class EnjoyActivity extends ActivityThemed {

    @BindView(R.id.text1) TextView text1;
    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    public boolean hasToolbar() {
        return true;
    }

    //region Life Cycle
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enjoy);

        ButterKnife.bind(this);

        // Puts the title and the app name on two lines and ends with a question mark. The string
        // is built by concatenation, which is why the i18n lint warning is suppressed.
        text1.setText(getResources().getString(R.string.enjoy_title)+"\n"+getResources().getString(R.string.app_name)+"?");

        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.a_2.a(new AnalyticsEvent("Enjoy"));
    }
    //endregion

    //region View Click Handle

    public void handleBtnClick(View v) {
        if(v.getId() == R.id.btnUp) {
            com.c.a.a_2.a("Rating Status", "Like");
            startActivity(new Intent(this,RateAppActivity.class));
            finish();
        } else {
            com.c.a.a_2.a("Rating Status", "Dislike");
            startActivity(new Intent(this,UserReviewActivity.class));
            finish();
        }
    }

    //endregion

}
