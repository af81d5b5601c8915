/*
 * Hosts the TV player inside a PlayerFragment, with custom enter and exit animations. The fragment
 * is created on a fresh start and found again by the "player" tag after recreation. Back presses
 * go to the fragment first, and it decides whether the activity closes. Every user interaction is
 * also forwarded to the fragment.
 */
package com.hv.galsarel.activities.tv

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import app.annotations.ActivityName
import com.hv.galsarel.R
import com.hv.galsarel.GalsarelApp
import com.hv.galsarel.base.R.anim
import com.hv.galsarel.helpers.SystemCompat
import com.hv.galsarel.proto.ActivityThemed
import ads.PlayerManager
import com.hv.galsarel.fragments.PlayerFragment

@ActivityName(simpleActivityName = "Player")
class PlayerActivityTV : ActivityThemed() {
    private var playerFragment: PlayerFragment? = null

    /**
     * The player manager is read from the application on each access; this requires the
     * application object to be a GalsarelApp, or the cast throws.
     */
    val appPlayerManager: PlayerManager
        get() {
            val app = application as GalsarelApp
            return app.playerManager
        }

    override fun finish() {
        super.finish()
        // The transition is set after super.finish so the exit uses the player animations instead
        // of the default.
        SystemCompat.overrideTransition(this, false, anim.player_enter, anim.player_exit)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate passes true to this call and finish passes false, with the same pair of
        // animations.
        SystemCompat.overrideTransition(this, true, anim.player_enter, anim.player_exit)

        setContentView(R.layout.activity_tv_player)

        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            playerFragment = PlayerFragment()
            ft.replace(R.id.main_browse_fragment, playerFragment!!, "player").commit()
        } else {
            playerFragment = supportFragmentManager.findFragmentByTag("player") as PlayerFragment?
        }

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val pf = playerFragment
                if (pf != null) {
                    // If handleBack returns true, the activity closes; if it returns false, the
                    // fragment has handled the press and the screen stays. With no fragment at
                    // all, back simply closes the screen.
                    if (pf.handleBack()) {
                        this@PlayerActivityTV.finish()
                    }
                    return
                }
                this@PlayerActivityTV.finish()
            }
        })
    }

    public override fun onUserInteraction() {
        super.onUserInteraction()
        playerFragment?.onUserInteraction()
    }
}
