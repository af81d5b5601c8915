/*
 * Shows the TV download screen as a static page: after the themed base setup it inflates its
 * layout and sets the background and QR code images, with no listeners or state.
 */
package com.hv.galsarel.activities.tv;

import android.os.Bundle;
import android.widget.ImageView;

import app.annotations.ActivityName;

import com.hv.galsarel.R;

import com.hv.galsarel.proto.ActivityThemed;

@ActivityName(simpleActivityName = "Download")
public final class DownloadActivityTV extends ActivityThemed {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_download);
        ((ImageView) findViewById(R.id.bg)).setImageResource(R.drawable.rio_premium_screen_bg);
        ((ImageView) findViewById(R.id.qr)).setImageResource(R.drawable.rio_qr_code);
    }
}
