/*
 * Shows the user profile screen by placing a UserProfileFragment, without animation, in the
 * fragment container of a simple layout; other code opens it through Launcher.start.
 */
package com.hv.galsarel.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed
import app.annotations.ActivityName
import userprofile.UserProfileFragment

@ActivityName(simpleActivityName = "User Profile")
class UserProfileActivity : ActivityThemed() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_fragment)

        // This replace runs on every onCreate, so after recreation a restored fragment is swapped
        // for a new one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, UserProfileFragment().withoutAnimation())
            .commit()
    }

    companion object Launcher {
        @JvmStatic
        fun start(ctx: Context) {
            val starter = Intent(ctx, UserProfileActivity::class.java)
            ctx.startActivity(starter)
        }
    }
}
