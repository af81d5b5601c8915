package analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import app.user.UserManager;

/**
 * The user properties that tell whether someone is signed in, sent after each login and logout.
 */
public class UserStateEvent extends EventProperties {

    public UserStateEvent(@NonNull Context context) {
        put("Logged In", UserManager.getInstance().isLoggedIn());
    }
}
