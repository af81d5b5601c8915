/*
 * Follows the same config-driven flow as PopupWindowActivity, but shows a PopupDialogFragment in a
 * dialog-styled activity without a toolbar. The PopupConfig arrives as JSON in the "config" extra
 * or the saved state, is kept across recreation by onSaveInstanceState, and drives the open and
 * close transition animations. Without a config the activity finishes immediately.
 */
package com.hv.galsarel.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.annotations.ActivityName
import com.hv.galsarel.proto.ActivityThemed
import com.google.gson.Gson
import com.hv.galsarel.R
import app.fragments2.PopupDialogFragment
import app.theme.ThemeHelper
import app.ads.PopupWindowConfig as PopupConfig

@ActivityName(simpleActivityName = "Popup Dialog")
class PopupWindowDialog : ActivityThemed() {

    private var config: PopupConfig? = null

    fun isDialogStyle(): Boolean {
        return true
    }

    fun isToolbarVisible(): Boolean {
        return false
    }

    fun getThemeMode(): Int {
        return 1
    }

    override fun finish() {
        super.finish()

        // Runs after super.finish; true marks the closing transition, matching the false passed
        // when opening.
        if (config != null) applyTransitionAnimation(config, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog theme is set before setContentView, so the views inflated below are styled
        // with it.
        setTheme(ThemeHelper.getDialogTheme(this))

        // The intent extra is read first and the saved state only when that fails; parse
        // exceptions are swallowed and leave config null.
        try {
            val intent = intent
            if (intent != null && intent.hasExtra("config")) {
                val configString = intent.getStringExtra("config")
                if (configString != null && !TextUtils.isEmpty(configString)) {
                    config = Gson().fromJson(configString, PopupConfig::class.java)
                }
            }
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

        // Unlike the full-screen popup, the config's toolbar is passed on as given.
        if (config != null) {
            applyTransitionAnimation(config, false)
            setContentView(R.layout.galsarel_activity_fragment)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PopupDialogFragment().withConfig(config!!))
                .commit()
        } else {
            finish()
        }
    }

    /**
     * Uses the same "config" key as the intent, so onCreate can read the config back after
     * recreation.
     */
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

        fun start(ctx: Context, config: PopupConfig?) {
            val i = Intent(ctx, PopupWindowDialog::class.java)
            if (config != null) {
                i.putExtra("config", Gson().toJson(config))
            }
            // A null config adds no extra, so the new activity finishes as soon as it is created.
            ctx.startActivity(i)
        }
    }
}
