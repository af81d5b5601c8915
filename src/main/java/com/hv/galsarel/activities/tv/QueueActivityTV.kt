/*
 * Shows a QueueFragment full screen on TV, reusing the explore layout. The fragment is added only
 * on a fresh start, since the fragment manager restores it afterwards, and `start` launches the
 * screen with no extras.
 */
package com.hv.galsarel.activities.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.annotations.ActivityName
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed
import app.fragments2.QueueFragment

@ActivityName(simpleActivityName = "Queue")
class QueueActivityTV : ActivityThemed() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_explore)

        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.main_browse_fragment, QueueFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, QueueActivityTV::class.java))
        }
    }
}
