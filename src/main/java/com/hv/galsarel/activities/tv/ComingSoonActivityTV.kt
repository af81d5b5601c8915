/*
 * Shows a fixed coming-soon screen on TV by setting its layout and filling the background and logo
 * images from drawables, with no input or state.
 */
package com.hv.galsarel.activities.tv

import android.os.Bundle
import android.widget.ImageView
import app.annotations.ActivityName
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed

@ActivityName(simpleActivityName = "Coming Soon")
class ComingSoonActivityTV : ActivityThemed() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_coming_soon)
        findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.rio_about_bg2)
        findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.rio_app_banner_player)
    }

    companion object
}
