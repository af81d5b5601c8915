/*
 * Exchanges a code from a social login for an app session on a background thread and reports
 * success or failure back on the main thread. startLogin() hands runLogin() to an executor,
 * loginWithCode() calls the provider-specific API, and on success the user is logged in through
 * UserManager and a sync request is sent. The cancelled flag is volatile because cancel() sets it
 * from the caller's thread while the worker reads it. It is checked before the session is stored,
 * before the result is posted and again on the main thread. errorMessage is written by the worker
 * and read when the result is delivered.
 */
package app.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.cover.ThreadUtils
import app.user.UserManager
import api.RadioApi
import auth.AuthListener
import responses.AuthResponse
import com.bugsnag.android.Severity
import logging2.Logger
import model.CodeWrapper
import model.TokenWrapper
import sync.SyncRequest
import util.log.LogHelper
import java.lang.ref.WeakReference

/**
 * The login runs on a background thread. Its result is posted to the main thread, to the context
 * if that context implements AuthListener.
 */
class OAuthTask(c: Context, private val loginType: Int) {

    private val log: LogHelper.TagBuilder

    private val appContext: Context
    /**
     * Held weakly so that a pending login does not keep the listener context alive; once that
     * context is collected, no result is delivered.
     */
    private val authEvents: WeakReference<AuthListener?>

    @Volatile
    private var cancelled: Boolean = false

    /**
     * Set from a failed API result. It stays null when no response was obtained, for example with
     * an unknown loginType or a missing token.
     */
    private var errorMessage: String? = null

    companion object {

        /**
         * Runs on the executor thread. A result computed after cancel() is dropped and never
         * posted.
         */
        private fun runLogin(self: OAuthTask, authCode: String?) {
            val res = self.loginWithCode(authCode)

            if (!self.cancelled) {
                Handler(Looper.getMainLooper()).post { notifyResult(self, res) }
            }
        }

        /**
         * The second cancel check covers a cancel() that arrives between posting and running on
         * the main thread. Since cancel() already calls onFinished(), skipping here keeps it from
         * being called twice.
         */
        private fun notifyResult(self: OAuthTask, success: Boolean) {
            if (!self.cancelled) {
                val ref = self.authEvents.get()
                if (ref != null) {
                    ref.onFinished()
                    ref.onResult(success, self.errorMessage)
                }
            }
        }
    }

    init {
        this.log = LogHelper.create("OAuthTask")

        appContext = c.applicationContext

        // The listener is held weakly. A context without AuthListener gets an empty reference, so
        // loginWithCode() later returns false without any network call.
        if (c is AuthListener) {
            authEvents = WeakReference(c)
        } else {
            authEvents = WeakReference(null)
            Logger.logError(RuntimeException("No AuthListener in context"), Severity.INFO)
        }
    }

    private fun loginWithCode(authCode: String?): Boolean {
        if (authEvents.get() == null) {
            return false
        }

        val api = RadioApi.with(appContext)

        var response: AuthResponse? = null
        var source: String? = null

        // 1 = Facebook, 2 = Google, 3 = Huawei
        when (loginType) {
            // Huawei and Google take two steps: the code is exchanged for a token, then that token
            // goes to the matching auth endpoint. A successful first step with no data or no token
            // leaves response null, so the login fails with no error message.
            3 -> {
                val code = CodeWrapper()
                code.code = authCode
                val result = api.userAuthCodeHuawei(code)
                source = "huawei_login"
                if (result.isSuccess) {
                    val tokenData = result.data
                    if (tokenData != null) {
                        val token = tokenData.token
                        if (token != null) {
                            val tok = TokenWrapper()
                            tok.token = token
                            response = api.userAuthHuawei(tok)
                        }
                    }
                } else {
                    errorMessage = result.getErrorMessage(appContext)
                }
            }
            2 -> {
                val code = CodeWrapper()
                code.code = authCode
                val result = api.userAuthCodeGoogle(code)
                source = "google_login"
                if (result.isSuccess) {
                    val tokenData = result.data
                    if (tokenData != null) {
                        val token = tokenData.token
                        if (token != null) {
                            val tok = TokenWrapper()
                            tok.token = token
                            response = api.userAuthGoogle(tok)
                        }
                    }
                } else {
                    errorMessage = result.getErrorMessage(appContext)
                }
            }
            // Facebook has no exchange step: the incoming string is sent as the token.
            1 -> {
                val tok = TokenWrapper()
                tok.token = authCode
                response = api.userAuthFacebook(tok)
                source = "fb_login"
            }
        }

        // Reached for any loginType other than 1, 2 or 3, and when the first step failed or
        // returned no token.
        if (response == null) {
            return false
        }

        if (response.isSuccess) {
            // A cancel that arrives during the network calls keeps the session from being stored,
            // and the method returns false.
            if (!cancelled) {
                // Runs login, then init, then updateFromProfile with the result of a further
                // userMe() call, all on this worker thread.
                UserManager.getInstance()
                        .login(appContext, response.data)
                        .init(appContext)
                        .updateFromProfile(appContext, api.userMe())

                // The sync source names the provider, for example "google_login" for loginType 2.
                SyncRequest.builder()
                        .setScope(1)
                        .setType(1)
                        .setSource(source)
                        .build()
                        .send(appContext)

                return true
            }
        } else {
            errorMessage = response.getErrorMessage(appContext)
        }
        return false
    }

    /**
     * Does not stop the worker. It only sets the flag so that the result is discarded, and it
     * tells the listener at once through onFinished().
     */
    fun cancel() {
        cancelled = true

        val ref = authEvents.get()
        ref?.onFinished()
    }

    fun startLogin(authCode: String?): OAuthTask {
        // A null or empty code starts nothing, and no listener callback is made.
        if (TextUtils.isEmpty(authCode)) return this

        val self = this

        ThreadUtils.createSingleExecutor("AuthTask").execute { runLogin(self, authCode) }

        return this
    }
}
