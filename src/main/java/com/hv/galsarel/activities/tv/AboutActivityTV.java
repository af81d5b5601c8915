/*
 * Shows the TV about screen: it inflates its layout, sets a background image and a QR code image,
 * and fills the version label with the build's version name.
 */
package com.hv.galsarel.activities.tv;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotations.ActivityName;

import com.hv.galsarel.AppBuildConfig;

import com.hv.galsarel.R;

import com.hv.galsarel.proto.ActivityThemed;

@ActivityName(simpleActivityName = "About")
public final class AboutActivityTV extends ActivityThemed {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_about);
        ((ImageView) findViewById(R.id.bg)).setImageResource(R.drawable.rio_about_bg2);
        ((ImageView) findViewById(R.id.qr)).setImageResource(R.drawable.rio_qr_code_about);

        TextView versionView = findViewById(R.id.version);
        // The version name is the format argument of tv_about_version, so that string resource
        // must hold a matching placeholder.
        versionView.setText(getResources().getString(R.string.tv_about_version, AppBuildConfig.VERSION_NAME));
    }
}
