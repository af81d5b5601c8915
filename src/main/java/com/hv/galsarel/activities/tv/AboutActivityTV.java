package com.hv.galsarel.activities.tv;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotations.ActivityName;

import app.AppInfo;

import com.hv.galsarel.R;

import ui.TvActivity;

@ActivityName(simpleActivityName = "About")
public final class AboutActivityTV extends TvActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first; otherwise the findViewById calls below return null and the
        // image and text calls throw.
        setContentView(R.layout.activity_tv_about);
        ((ImageView) findViewById(R.id.bg)).setImageResource(R.drawable.rio_about_bg2);
        ((ImageView) findViewById(R.id.qr)).setImageResource(R.drawable.rio_qr_code_about);

        TextView versionView = findViewById(R.id.version);
        // tv_about_version needs a format placeholder for the version name to show.
        versionView.setText(getResources().getString(R.string.tv_about_version, AppInfo.getVersionName()));
    }
}
