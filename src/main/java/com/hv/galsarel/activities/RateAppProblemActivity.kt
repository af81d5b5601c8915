/*
 * Reuses the rate screen layout to invite the user to contact the team instead of rating. onCreate
 * puts contact-us text on the title and button, and the button marks the app as rated in Prefs
 * before opening ContactRateFormActivity.
 */
package com.hv.galsarel.activities

import android.content.Intent
import android.os.Bundle
import com.hv.galsarel.activities.forms.ContactRateFormActivity
import com.hv.galsarel.proto.prefs.Prefs
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.annotations.ActivityName
import base.BaseAsyncActivity
import com.hv.galsarel.R
import com.hv.galsarel.helpers.SystemCompat

@ActivityName(simpleActivityName = "Rate App (Play Store)")
open class RateAppProblemActivity : BaseAsyncActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.galsarel_activity_rate_error
    }

    override fun getNavigationIconRes(): Int {
        return R.drawable.ic_close_black_24dp
    }

    override fun isAdEnabled(): Boolean {
        return false
    }

    override fun isFeedbackEnabled(): Boolean {
        return false
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun isShareEnabled(): Boolean {
        return false
    }

    /**
     * The rated mark is stored before the form opens, so it holds even if the user leaves the form
     * unsent. This screen does not finish, so it stays in the back stack under the form.
     */
    protected fun onContactClick(v: View) {
        Prefs.get(applicationContext).setRated()
        startActivity(Intent(this, ContactRateFormActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val titleView = findViewById<TextView>(R.id.title)
        val rateButton = findViewById<Button>(R.id.rateButton)

        // A null typeface from getFontSafe leaves the title's default font in place.
        SystemCompat.getFontSafe(this, R.font.ubuntumedium)?.let { titleView.typeface = it }

        titleView.text = resources.getString(R.string.ui_main_contact_us_title)
        rateButton.text = resources.getString(R.string.ui_main_contact_us_btn)

        rateButton.setOnClickListener { this.onContactClick(it) }
    }
}
