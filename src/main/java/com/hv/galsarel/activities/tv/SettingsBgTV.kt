/*
 * Shows a BackgroundFragment on TV and tells it whether picking a background should open the
 * player. That choice arrives through the "openPlayerOnSelect" extra that `start` sets.
 */
package com.hv.galsarel.activities.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.annotations.ActivityName
import background.BackgroundFragment
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed

@ActivityName(simpleActivityName = "Settings BG")
class SettingsBgTV : ActivityThemed() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_explore)

        // The fragment and its setting are applied only on a fresh start; after recreation the
        // fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            val intent = getIntent()
            // A null intent or a missing extra both end up as false through the elvis below.
            val openPlayerOnSelect = intent?.getBooleanExtra("openPlayerOnSelect", false)

            val ft = supportFragmentManager.beginTransaction()
            val fragment = BackgroundFragment()
            fragment.setOpenPlayerOnSelect(openPlayerOnSelect ?: false)
            ft.replace(R.id.main_browse_fragment, fragment).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context, openPlayerOnSelect: Boolean) {
            ctx.startActivity(
                Intent(ctx, SettingsBgTV::class.java)
                    .putExtra("openPlayerOnSelect", openPlayerOnSelect)
            )
        }
    }
}
