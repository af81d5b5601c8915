/*
 * Runs the TV startup screen. When it is opened with the reset-task flag on Android O or later, it
 * goes straight to the dashboard. Otherwise it watches the StartViewModel load state and switches
 * between a progress bar, an error panel with a retry button, and the dashboard. onCreate calls
 * onNewIntent first, so the redirected flag is set before any view model is created.
 */
package com.hv.galsarel.activities.tv

import app.log.Logger
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.hv.galsarel.R
import com.hv.galsarel.GalsarelApp
import events.ScreenViewEvent
import startup.StartViewModel

class StartActivityTV : AppCompatActivity() {
    private var viewModel: StartViewModel? = null
    private var redirected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_start)

        val loader = findViewById<ProgressBar>(R.id.startLoader)
        val error = findViewById<View>(R.id.error)

        // Sends the launch intent through the same redirect check. If that check redirects,
        // finish() is already pending and no load is started.
        onNewIntent(intent)
        if (!redirected) {
            val viewModel = ViewModelProvider(this).get(StartViewModel::class.java)
            // Null values and values other than 1, 2 and 3 leave the views unchanged.
            viewModel.getLoadState().observe(this, FunctionObserver<Int?> { handleLoadState(loader, error, it) })
            viewModel.load()
            this.viewModel = viewModel
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flag is tested by masking, so other flags on the intent do not affect the check.
            // The application is told to skip its next resume before the dashboard opens.
            if ((intent.flags and Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) {
                (this.application as GalsarelApp).skipNextResume()
                redirected = true
                startActivity(Intent(this, DashBoardActivityTV::class.java))
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.dispatchMessage(ScreenViewEvent("Start", this))
    }

    private fun retryLoad(view: View) {
        // The new state reaches the screen through the observer registered in onCreate.
        viewModel?.reload()
    }

    // 1: loading, 2: failed, 3: ready to open the dashboard
    private fun handleLoadState(loader: ProgressBar, error: View, value: Int?) {
        when (value) {
            1 -> {
                loader.visibility = View.VISIBLE
                error.visibility = View.GONE
            }
            2 -> {
                loader.visibility = View.GONE
                error.visibility = View.VISIBLE
                // The listener is set again each time state 2 arrives. Setting it replaces the
                // previous listener, so repeated failures do not stack listeners.
                error.findViewById<View>(R.id.error_button).setOnClickListener(::retryLoad)
            }
            3 -> {
                loader.visibility = View.GONE
                error.visibility = View.GONE
                // finish() removes the start screen, so Back from the dashboard does not return to
                // it.
                startActivity(Intent(this, DashBoardActivityTV::class.java))
                finish()
            }
            else -> return
        }
    }
}
