package com.hv.galsarel.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.annotations.ActivityName
import base.BaseAsyncActivity
import com.hv.galsarel.R
import utils.LinkUtils

/**
 * Reuses the rate screen layout, with the title and button text switched to contact wording.
 */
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

    protected fun onContactClick(v: View) {
        // The screen is marked as handled before the contact page opens, so it counts even if
        // opening the page fails afterwards.
        markAsHandled()
        LinkUtils.openContactPage(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val titleView = findView(R.id.title) as TextView
        val rateButton = findView(R.id.rateButton) as Button

        applyTitleStyle(titleView)

        titleView.text = resources.getString(R.string.ui_main_contact_us_title)
        rateButton.text = resources.getString(R.string.ui_main_contact_us_btn)

        // The layout's rateButton acts as the contact button here.
        rateButton.setOnClickListener { this.onContactClick(it) }
    }
}
