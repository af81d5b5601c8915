/*
 * Shows a rate-us screen that names a store, and at the same time requests the in-app review flow
 * from the Play Core ReviewManager. The title and button text are formatted with getStoreName(),
 * which subclasses may override. The button opens the store listing and closes the screen, while a
 * successful review request launches the review flow over it.
 */
package com.hv.galsarel.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.annotations.ActivityName
import base.BaseAsyncActivity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.hv.galsarel.R
import com.hv.galsarel.helpers.SystemCompat
import com.google.android.play.core.review.ReviewManager
import app.cover.VariousHelper

@ActivityName(simpleActivityName = "Rate App (Play Store)")
open class RateAppPlayStoreActivity : BaseAsyncActivity() {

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

    /**
     * Open so subclasses can name another store; the name is inserted into both the title and the
     * button string.
     */
    open fun getStoreName(): String {
        return "Google Play"
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun isShareEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val storeName = getStoreName()
        val titleView = findViewById<TextView>(R.id.title)
        val rateButton = findViewById<Button>(R.id.rateButton)

        SystemCompat.getFontSafe(this, R.font.ubuntumedium)?.let { titleView.typeface = it }

        titleView.text = resources.getString(R.string.ui_main_rate_us_title, storeName)
        rateButton.text = resources.getString(R.string.ui_main_rate_us_rate_button, storeName)

        rateButton.setOnClickListener { onRateClick(it) }

        // The request starts as soon as the screen is created and its listener runs later; a
        // failure leaves only the manual rate button.
        val manager = ReviewManagerFactory.create(this)
        manager.requestReviewFlow()
            .addOnCompleteListener { task -> this.onReviewTaskComplete(manager, task) }
    }

    /**
     * Launches the review flow only when the task succeeded and produced a non-null ReviewInfo; in
     * every other case nothing happens.
     */
    private fun onReviewTaskComplete(manager: ReviewManager, task: Task<*>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result as ReviewInfo?
            if (reviewInfo != null) manager.launchReviewFlow(this, reviewInfo)
        }
    }

    /**
     * Opens this app's own listing, then finishes so the rate screen does not remain behind it.
     */
    private fun onRateClick(v: View) {
        VariousHelper.openStoreListing(this, packageName, null)
        finish()
    }
}
