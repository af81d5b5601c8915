/*
 * Opens an external report page for a violation. report() runs onEmpty when no uri is set.
 * Otherwise it tries to open the page and runs onSuccess or onFailure depending on whether opening
 * succeeded, with a thrown exception counted as failure.
 */
package com.hv.galsarel.proto

import android.content.Context
import android.text.TextUtils
import app.cover.VariousHelper

/**
 * Opens the external page for reporting a violation.
 */
class ViolationReporter private constructor(private val context: Context) {
    private var uri: String? = null
    private var onFailure: Runnable? = null
    private var onSuccess: Runnable? = null
    private var onEmpty: Runnable? = null

    fun report() {
        if (TextUtils.isEmpty(uri)) {
            onEmpty?.run()
        } else {
            var isOpen = false
            try {
                isOpen = VariousHelper.openUrl(
                    context,
                    String.format(
                        "https://redirect.example/report-violation",
                        uri
                    )
                )
            } catch (ignored: Exception) {
            }
            if (isOpen) {
                onSuccess?.run()
            } else {
                onFailure?.run()
            }
        }
    }

    class Builder(ctx: Context) {
        private val reporter: ViolationReporter = ViolationReporter(ctx)

        fun setUri(uri: String): Builder {
            reporter.uri = uri
            return this
        }

        /**
         * Returns the same instance each time, so a later setUri on this builder also changes
         * reporters already built.
         */
        fun build(): ViolationReporter = reporter
    }
}
