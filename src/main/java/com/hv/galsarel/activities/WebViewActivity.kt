/*
 * Shows a web page whose address arrives as the "url" extra, hosting it in a WebViewFragment
 * tagged "web"; Launcher.start builds the matching intent.
 */
package com.hv.galsarel.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.fragments2.WebViewFragment
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed

class WebViewActivity : ActivityThemed() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // The status bar dim view is hidden on this screen.
        findViewById<View>(R.id.status_bar_dim).visibility = View.GONE

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            val intent = intent
            if (intent != null) {
                val url = intent.getStringExtra("url")
                // A missing or null url leaves the content frame empty.
                if (url != null) {
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.content_frame,
                            WebViewFragment.newInstance(url, false, null, null).withoutAnimation(),
                            "web"
                        )
                        .commit()
                }
            }
        }
    }

    companion object Launcher {

        @JvmStatic
        fun start(ctx: Context, url: String?) {
            // A null url is stored as a null extra, so onCreate then adds no fragment.
            ctx.startActivity(Intent(ctx, WebViewActivity::class.java).putExtra("url", url))
        }
    }
}
