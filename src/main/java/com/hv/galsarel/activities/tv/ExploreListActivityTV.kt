/*
 * Shows an ExploreFragment on TV. It copies the "url", "title" and "type" extras that `start` puts
 * into the intent into the fragment's arguments, and keeps the title for `getScreenTitle`.
 */
package com.hv.galsarel.activities.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.annotations.ActivityName
import com.hv.galsarel.R
import com.hv.galsarel.proto.ActivityThemed
import explore.ExploreFragment

@ActivityName(simpleActivityName = "Explore")
class ExploreListActivityTV : ActivityThemed() {
    /**
     * This is assigned only in the fresh-start branch of onCreate, so after recreation with saved
     * state getScreenTitle returns null.
     */
    private var title: String? = null
    fun getScreenTitle(): String? {
        return title
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_explore)

        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            val fragment = ExploreFragment()

            val args = Bundle()
            args.putString("url", intent.getStringExtra("url"))
            title = intent.getStringExtra("title")
            args.putString("title", title)
            // When the extra is missing, the type defaults to 1.
            args.putInt("type", intent.getIntExtra("type", 1))

            fragment.setArguments(args)

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores it together with its arguments.
            ft.replace(R.id.main_browse_fragment, fragment).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context, url: String, title: String?, type: Int) {
            ctx.startActivity(
                Intent(ctx, ExploreListActivityTV::class.java)
                    .putExtra("url", url)
                    .putExtra("title", title)
                    .putExtra("type", type)
            )
        }
    }
}
