/*
 * Shows the signed-in user's profile on TV with logout, sync, reset and restore-purchases actions.
 * If no user is logged in, the screen finishes at once. Each button calls a companion helper that
 * receives the activity explicitly. Logout, sync and reset all end by closing the screen. Restore
 * stays on the screen and reports its outcome in a toast, preferring the message it gets back over
 * a default string.
 */
package com.hv.galsarel.activities.tv

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.annotations.ActivityName
import com.hv.galsarel.R
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.translations.R as TranslationsR
import androidx.appcompat.content.res.AppCompatResources
import app.image.ImageLoader
import app.user.UserManager
import com.hv.galsarel.proto.ActivityThemed
import sync.SyncRequest
import app.cover.ToastUtils

@ActivityName(simpleActivityName = "User Profile")
class UserProfileActivityTV : ActivityThemed() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_user_profile)

        // User data is loaded again on each onCreate, so the screen shows the session as it is at
        // creation time.
        val session = UserManager.getInstance().loadUserData(this)

        if (session.isLoggedIn()) {
            findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.rio_activity_bg)
            findViewById<TextView>(R.id.info).text = session.getDisplayName()
            val avatarImage: ImageView = findViewById(R.id.avatar)
            ImageLoader.get(this).loadAvatarProfile(avatarImage, session.getAvatar(), null, AppCompatResources.getDrawable(this, R.drawable.ic_tv_person_outline))
            findViewById<View>(R.id.logout).setOnClickListener { confirmLogout(session, this@UserProfileActivityTV, it) }
            findViewById<View>(R.id.sync).setOnClickListener { startSync(this@UserProfileActivityTV, it) }
            findViewById<View>(R.id.reset).setOnClickListener { confirmReset(this@UserProfileActivityTV, session, it) }
        } else {
            finish()
        }
        // This listener is set outside the login check, so it is wired even on the path that has
        // already called finish().
        findViewById<TextView>(R.id.restore).setOnClickListener { startRestore(this@UserProfileActivityTV, it) }
    }


    companion object {
        private fun confirmLogout(session: UserManager, activity: UserProfileActivityTV, view: View) {
            // The activity closes only inside the logout callback, so the screen stays open until
            // logout reports back.
            session.logout(activity) { finishAfterLogout(activity) }
        }

        private fun finishAfterLogout(activity: UserProfileActivityTV) {
            activity.finish()
        }

        private fun startSync(activity: UserProfileActivityTV, view: View) {
            // The request is sent through the application context. The screen then shows a toast
            // and closes without waiting for any sync result.
            SyncRequest.builder()
                    .setType(1)
                    .setScope(6)
                    .setSource("user_profile")
                    .build()
                    .send(activity.applicationContext)

            ToastUtils.showToast(activity.applicationContext, TranslationsR.string.tv_start_sync_toast, false)
            activity.finish()
        }

        private fun confirmReset(activity: UserProfileActivityTV, session: UserManager, view: View) {
            // Stored user data is cleared before logout starts, so it is gone even if the logout
            // callback never runs.
            Prefs.get(activity.applicationContext).clearUserData()
            session.logout(activity) { finishAfterReset(activity) }
        }

        private fun finishAfterReset(activity: UserProfileActivityTV) {
            activity.finish()
        }

        private fun startRestore(activity: UserProfileActivityTV, view: View) {
            // The source tag and the current time go along with the request. The callback receives
            // a result code and an optional message.
            activity.restorePurchases("tv_user_profile", System.currentTimeMillis()) { resultCode, message -> showRestoreResult(activity, resultCode, message) }
        }

        private fun showRestoreResult(activity: UserProfileActivityTV, resultCode: Int, message: String?) {
            // Only result code 0 counts as success. For a null or empty message the localized
            // default is used. For example, code 3 with a null message shows the restore-error
            // string.
            if (resultCode == 0) {
                ToastUtils.showToast(
                        activity,
                        if (TextUtils.isEmpty(message)) activity.getString(TranslationsR.string.settings_toast_purchases_restored) else message,
                        false
                )
            } else {
                ToastUtils.showToast(
                        activity,
                        if (TextUtils.isEmpty(message)) activity.getString(TranslationsR.string.settings_toast_purchases_restore_error) else message,
                        false
                )
            }
        }
    }

}
