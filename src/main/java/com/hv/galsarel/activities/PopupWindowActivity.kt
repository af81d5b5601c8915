/*
 * Hosts a PopupFragment full screen, driven by a PopupConfig passed as JSON in the "config" intent
 * extra. onCreate takes the config from the intent, falls back to the saved state, and finishes at
 * once if neither yields one. onSaveInstanceState writes the config back as JSON so it survives
 * recreation, and the config also drives the open and close transitions through
 * applyTransitionAnimation.
 */
package com.hv.galsarel.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import app.annotations.ActivityName
import com.hv.galsarel.proto.ActivityThemed
import com.google.gson.Gson
import com.hv.galsarel.R
import app.fragments2.PopupFragment
import app.ads.PopupWindowConfig as PopupConfig

@ActivityName(simpleActivityName = "Popup Activity")
class PopupWindowActivity : ActivityThemed() {

    /**
     * Stays null when the JSON is missing, empty or unparsable; onCreate then finishes, and finish
     * skips the close animation.
     */
    private var config: PopupConfig? = null

    fun getThemeMode(): Int {
        return 1
    }

    override fun finish() {
        super.finish()

        // Applied only when a config was parsed; true is passed here on close and false on open in
        // onCreate.
        if (config != null) applyTransitionAnimation(config, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Below API 30, the no-title feature and fullscreen flag are set before super.onCreate,
        // because a window feature must be requested before content is added. From API 30 the
        // insets controller hides the status bar instead and lets a swipe show it briefly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars()); systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

        // Any exception thrown while parsing is swallowed, leaving config null so the activity
        // finishes below.
        try {
            val intent = intent
            if (intent != null && intent.hasExtra("config")) {
                val configString = intent.getStringExtra("config")
                if (configString != null && !TextUtils.isEmpty(configString)) {
                    config = Gson().fromJson(configString, PopupConfig::class.java)
                }
            }
            // Saved state is only read when the intent gave no config, so the intent wins when
            // both exist.
            if (config == null && savedInstanceState != null && savedInstanceState
                    .containsKey("config")
            ) {
                val savedConfigString = savedInstanceState.getString("config")
                if (savedConfigString != null && !TextUtils.isEmpty(savedConfigString)) {
                    config = Gson().fromJson(savedConfigString, PopupConfig::class.java)
                }
            }
        } catch (ignore: Exception) {
        }

        if (config != null) {
            // The toolbar is cleared before the config reaches the fragment; the dialog variant
            // passes the config unchanged.
            config!!.toolbar = null
            applyTransitionAnimation(config, false)
            setContentView(R.layout.galsarel_activity_fragment)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PopupFragment().withConfig(config!!))
                .commit()
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (config != null) {
            outState.putString("config", Gson().toJson(config))
        }
        super.onSaveInstanceState(outState)
    }

    companion object Launcher {
        @JvmStatic
        fun startWithConfig(context: Context, config: PopupConfig?) {
            start(context, config)
        }

        /**
         * A null config adds no extra, so the started activity finishes right away.
         */
        fun start(ctx: Context, config: PopupConfig?) {
            val i = Intent(ctx, PopupWindowActivity::class.java)
            if (config != null) {
                i.putExtra("config", Gson().toJson(config))
            }
            ctx.startActivity(i)
        }
    }
}
