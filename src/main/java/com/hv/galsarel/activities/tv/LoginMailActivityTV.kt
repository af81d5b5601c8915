/*
 * Logs a TV user in with email and password. Tapping login shows the loader and runs
 * `RadioApi.userLogin` on a background thread, which turns the result into either a token or an
 * error message. With a token, the user is logged in through UserManager, saved, refreshed from
 * `userMe()` and reported to LoginStats before the screen closes. Without one, a toast shows the
 * message and the loader is hidden, on the UI thread.
 */
package com.hv.galsarel.activities.tv

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.annotations.ActivityName
import api.RadioApi
import com.hv.galsarel.R
import com.hv.galsarel.translations.R.string
import app.cover.ThreadUtils
import app.user.UserManager
import com.hv.galsarel.proto.ActivityThemed
import app.remote2.OAuthToken
import app.cover.ToastUtils
import stats.LoginStats

@ActivityName(simpleActivityName = "Login Mail")
class LoginMailActivityTV : ActivityThemed() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_login_mail)

        val loginEdt = findViewById<EditText>(R.id.loginEdit)
        val passEdt = findViewById<EditText>(R.id.passEdit)

        val loaderView = findViewById<View>(R.id.loader)

        findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.ic_tv_person_outline)
        findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.rio_activity_bg)

        findViewById<View>(R.id.login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val login = loginEdt.getText().toString()
                val pass = passEdt.getText().toString()

                loaderView.setVisibility(View.VISIBLE)

                // Both network calls run off the main thread; every UI change is sent back through
                // runOnUiThread.
                ThreadUtils.executeInBackground {
                    val appContext = applicationContext
                    val api = RadioApi.with(appContext)
                    val userLoginResult = api.userLogin(login, pass)

                    var result: OAuthToken? = null
                    // This default message is what the toast shows unless the result supplies its
                    // own text.
                    var errorMsg = resources.getString(string.login_activity_toast_error)
                    // A successful call can still reject the login. If an error message is
                    // present, it replaces the default and the token is dropped. A registration
                    // error also drops the token but keeps the default message.
                    if (userLoginResult.isSuccess()) {
                        result = userLoginResult.data
                        if (userLoginResult.getErrorMessage() != null) {
                            result = null
                            errorMsg = userLoginResult.getErrorMessage()
                        } else if (userLoginResult.hasRegistrationError()) {
                            result = null
                        }
                    } else {
                        // For a failed call the message comes from the result using the app
                        // context; if it is null or empty, the default is used again.
                        errorMsg = userLoginResult.getErrorMessage(appContext)
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = resources.getString(string.login_activity_toast_error)
                        }
                    }

                    if (result != null) {
                        // Only after the login is the user data saved and the profile from
                        // api.userMe() applied, in that order.
                        val user = UserManager.getInstance().login(appContext, result)
                        user.saveUserData(appContext)
                        user.updateFromProfile(appContext, api.userMe())

                        // The successful email login is reported here, before the screen closes.
                        LoginStats.builder().status(1).type(1).method("mail_login").build()
                            .send(appContext)

                        runOnUiThread { finish() }
                    } else {
                        // The message is copied into a val so the UI-thread lambda sees a fixed
                        // value.
                        val finalErrorMsg = errorMsg
                        runOnUiThread {
                            ToastUtils.showShortToast(applicationContext, finalErrorMsg)
                            loaderView.setVisibility(View.GONE)
                        }
                    }
                }
            }
        })
    }
}
