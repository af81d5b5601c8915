/*
 * Shows the sign-in screen and sends the user to one of several provider sign-in activities, each
 * started for a result with its own request code. onCreate styles the window and toolbar, fills
 * the text views from HTML string resources and asks ServicesAvailability which login sections to
 * show. onActivityResult then uses the request code and result to choose one outcome: log an
 * analytics event and close, chain into another sign-in screen, open the dashboard, or stay open.
 * The Launcher companion starts the screen with an isFromAppStartup flag.
 */
package com.hv.galsarel.activities

import app.log.Logger
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.annotations.ActivityName
import com.hv.galsarel.proto.ActivityThemed
import com.google.android.flexbox.FlexboxLayout
import com.hv.galsarel.R
import com.hv.galsarel.activities.user.auth.LoginCheckActivity
import com.hv.galsarel.activities.user.auth.LoginFacebookActivity
import com.hv.galsarel.activities.user.auth.LoginGoogleActivity
import com.hv.galsarel.helpers.SystemCompat
import analytics.AnalyticsEvent
import services.MobileServices
import services.ServicesAvailability
import app.theme.ThemeHelper
import app.cover.VariousHelper

@ActivityName(simpleActivityName = "Login")
class LoginActivity : ActivityThemed() {

    /**
     * Assigned from the layout in onCreate; later code reaches them through safe calls, so a view
     * missing from the layout is skipped.
     */
    private var toolbar: Toolbar? = null
    private var logoView: ImageView? = null
    private var titleView: TextView? = null
    private var bodyView: View? = null
    private var infoTextView: TextView? = null
    private var descTextView: TextView? = null
    private var noteTextView: TextView? = null

    fun hasCustomTransition(): Boolean {
        return true
    }

    fun isToolbarVisible(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Replaces the system animation for entering this screen with the slide pair from
        // resources.
        overridePendingTransition(R.anim.enter_from_up, R.anim.enter_to_down)

        ThemeHelper.applyActivityTheme(this)
        // In edge-to-edge mode the status bar becomes transparent on API 21+ and its icons are
        // drawn light, so content shows behind it.
        if (ThemeHelper.isEdgeToEdgeAllowed(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
            }
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        }

        setContentView(R.layout.galsarel_activity_galsarel_login)

        toolbar = findViewById(R.id.toolbar)
        logoView = findViewById(R.id.logo)
        titleView = findViewById(R.id.login_title)
        bodyView = findViewById(R.id.body)
        infoTextView = findViewById(R.id.login_info)
        descTextView = findViewById(R.id.desc)
        noteTextView = findViewById(R.id.note)

        toolbar?.let { currentToolbar ->
            currentToolbar.title = ""
            currentToolbar.setBackgroundColor(Color.TRANSPARENT)
            currentToolbar.setNavigationContentDescription(resources.getString(R.string.ui_content_description_back))
            currentToolbar.navigationIcon = ThemeHelper.getTintedDrawable(
                this,
                R.drawable.ic_close_black_24dp,
                ContextCompat.getColor(this, R.color.actionIconColor)
            )
            currentToolbar.setNavigationOnClickListener { handleNavigationClick(this, it) }
            if (ThemeHelper.isEdgeToEdgeAllowed(this)) {
                // The cast assumes the toolbar's parent is a ConstraintLayout; any other parent
                // makes it throw ClassCastException. The top margin of one status bar height keeps
                // the toolbar below the transparent bar.
                val params = currentToolbar.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = VariousHelper.getStatusBarHeight(currentToolbar.context)
                currentToolbar.requestLayout()
            }
        }

        if (ThemeHelper.isEdgeToEdgeAllowed(this)) {
            // This local shadows the bodyView field, which is left as found; only the button box
            // gets the status-bar top padding.
            val bodyView = findViewById<FlexboxLayout>(R.id.loginButtonsBox)
            bodyView.setPadding(0, VariousHelper.getStatusBarHeight(bodyView.context), 0, 0)
        }

        // getFontSafe can return null, and then the title keeps its default typeface.
        val typeface: Typeface? = SystemCompat.getFontSafe(this, R.font.ubuntumedium)
        if (typeface != null) {
            titleView?.setTypeface(typeface, Typeface.NORMAL)
        }
        // These strings contain HTML markup, so they go through fromHtml rather than being set as
        // plain text.
        infoTextView?.text = SystemCompat.fromHtml(getString(R.string.login_dialog_message))
        descTextView?.text = SystemCompat.fromHtml(getString(R.string.login_or_register_desc))
        noteTextView?.text = SystemCompat.fromHtml(getString(R.string.login_or_register_note))

        // loginProfile may be absent from the layout and is null-checked in the callback;
        // loginCredentials is used without a check.
        val loginCredentialsView = findViewById<View>(R.id.loginCredentials)
        val loginProfileView = findViewById<View>(R.id.loginProfile)
        // Visibility is only settled when the callback runs, so both sections keep their layout
        // visibility until then.
        ServicesAvailability.check(this) { res: ServicesAvailability.Result ->
            loginCredentialsView.visibility = if (res.credentialsVisible) View.VISIBLE else View.GONE
            if (loginProfileView != null) {
                loginProfileView.visibility = if (res.profileVisible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * The view argument is ignored; the close icon simply finishes the activity.
     */
    private fun handleNavigationClick(context: LoginActivity, view: View) {
        context.closeActivity()
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * Acts only when getServicesType() returns 2, and otherwise does nothing. The target is named
     * by a class-name string, and its result comes back under request code 130.
     */
    fun handleHuaweiLogin(view: View?) {
        if (MobileServices.getServicesType() == 2) {
            val intent = Intent()
            intent.setPackage(packageName)
            intent.component = ComponentName(this, "com.hv.galsarel.activities.user.auth.LoginHuaweiActivity")
            startActivityForResult(intent, 130)
        }
    }

    fun handleFacebookLogin(view: View?) {
        // Request codes 123, 124 and 125 match the branches in onActivityResult that tag the
        // analytics event with a provider name.
        startActivityForResult(Intent(this, LoginFacebookActivity::class.java), 123)
    }

    fun handleGoogleLogin(view: View?) {
        startActivityForResult(Intent(this, LoginGoogleActivity::class.java), 124)
    }

    fun handleUserLogin(view: View?) {
        LoginCheckActivity.start(this, 125)
    }

    fun handleNoSync(view: View?) {}

    /**
     * Hands RESULT_OK back to whichever activity started this one for a result.
     */
    fun handleOpenProfile(view: View?) {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * On RESULT_OK, codes 123–126 and 130 finish this screen, while 127–129 start another sign-in
     * screen. For example, code 128 starts the Facebook screen under 123, and that screen's later
     * OK finishes this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                130,
                123,
                124,
                125,
                126 -> {
                    // Only 123, 124 and 125 map to a provider name; for 126 and 130 the name stays
                    // null, so no analytics event is sent before finishing.
                    var provider: String? = null
                    when (requestCode) {
                        123 -> provider = "Facebook"
                        124 -> provider = "Google"
                        125 -> provider = "Email"
                        else -> {}
                    }
                    provider?.let { str ->
                        Logger.dispatchMessage(AnalyticsEvent("Galsarel Login").putProperty("Provider", str))
                    }

                    finish()
                }

                // 127-129 forward to the matching sign-in screen
                128 -> startActivityForResult(
                    Intent(
                        this,
                        LoginFacebookActivity::class.java
                    ), 123
                )

                129 -> startActivityForResult(
                    Intent(
                        this,
                        LoginGoogleActivity::class.java
                    ), 124
                )

                127 -> LoginCheckActivity.start(
                    this,
                    125
                )
            }
        } else {
            // The "close" flag is read once for the non-OK branches; a null intent counts as
            // false.
            val close = data?.getBooleanExtra("close", false) == true
            when (requestCode) {
                // Code 126 with no data always finishes. With data it finishes only when close is
                // true and back is false, so close=true with back=true keeps the screen open.
                126 -> if (data != null) {
                    val back = data.getBooleanExtra("back", false)
                    val closePassed = data.getBooleanExtra("close", false)
                    if (!back && closePassed) finish()
                } else {
                    finish()
                }

                // A cancelled email check that asks to close opens DashBoardActivity before
                // finishing, so the user does not drop back to whatever was below.
                125 -> if (close) {
                    startActivity(Intent(this, DashBoardActivity::class.java))
                    finish()
                }

                else -> if (close) finish()
            }
        }
    }

    companion object Launcher {
        /**
         * Starts from any Context with the flag stored under the "isFromAppStartup" extra.
         */
        fun start(ctx: Context, isFromAppStartup: Boolean) {
            val i = Intent(ctx, LoginActivity::class.java)
            i.putExtra("isFromAppStartup", isFromAppStartup)
            ctx.startActivity(i)
        }

        @JvmStatic
        fun startLogin(context: Context, isFromAppStartup: Boolean) {
            start(
                context,
                isFromAppStartup
            )
        }
    }
}
