/*
 * Process-wide singleton that holds the signed-in user's tokens and profile in memory and mirrors
 * them into Prefs under six user_ keys. loadUserData fills the in-memory UserData from Prefs only
 * when none is held, login replaces it from an OAuth token, and updateFromProfile and
 * updateDisplayName patch profile fields and write them back. logout clears memory at once and
 * queues the provider sign-outs, the server logout, the pref wipe, the sync-queue delete and a
 * local LOGOUT_ACTION broadcast on one background thread. login and that queued work synchronize
 * on the instance and compare loginGeneration, so a logout queued before a later login skips the
 * wipe. Receivers registered through registerLogoutReceiver hear the broadcast.
 */
package app.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Severity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import analytics.ActionEvent;
import analytics.UserStateEvent;
import app.cover.ThreadUtils;
import app.remote2.OAuthToken;
import app.remote2.UserProfile;
import app.sync.SyncStatusStore;
import api.RadioApi;
import app.storage.SyncQueueDao;
import app.storage.SyncQueueItem;
import logging2.Logger;
import responses.ApiResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the signed-in user's account data, persists it in {@link Prefs}
 * and handles login and logout.
 */
public class UserManager {

    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * built instance.
     */
    private static volatile UserManager INSTANCE;

    /**
     * Returns the singleton instance. Thread-safe via double-checked locking.
     */
    public static UserManager getInstance() {
        if (INSTANCE == null) {
            synchronized (UserManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserManager();
                }
            }
        }
        return INSTANCE;
    }

    public interface LogoutCallback {
        void onLogout();
    }

    /**
     * One thread, so queued logouts run one at a time in the order they were submitted.
     */
    private final ExecutorService logoutExecutor =
        Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("Logout Task"));

    /**
     * Any exception while building the options or client is logged as a warning and null is
     * returned, so callers must check for null.
     */
    @Nullable
    public static GoogleSignInClient getGoogleSignInClient(Context context) {
        try {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestServerAuthCode(
                                    context.getResources()
                                            .getString(R.string.google_server_client_id))
                            .requestEmail()
                            .build();

            return GoogleSignIn.getClient(context, signInOptions);
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
        return null;
    }

    public static final String LOGOUT_ACTION = "com.hv.galsarel.USER_LOGOUT_ACTION";

    /**
     * Receivers registered here hear the broadcast that performLogout sends through the same
     * LocalBroadcastManager.
     */
    public static void registerLogoutReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter(LOGOUT_ACTION));
    }

    public static void unregisterLogoutReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        // Any exception from unregistering is swallowed.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fields are public and mutable; setTokens, updateDisplayName and updateFromProfile change
     * them in place.
     */
    public static class UserData {
        public String displayName;
        public String token;
        public String refreshToken;
        public String type;
        public String avatar;
        public String email;

        private UserData(String displayName, String token, String refreshToken, String type, String avatar, String email) {
            this.displayName = displayName;
            this.token = token;
            this.refreshToken = refreshToken;
            this.type = type;
            this.avatar = avatar;
            this.email = email;
        }

        /**
         * Leaves the display name, avatar and email null; login persists those nulls until a
         * profile update fills them.
         */
        private UserData(String token, String refreshToken, String type) {
            this.token = token;
            this.refreshToken = refreshToken;
            this.type = type;
        }

        public static UserData fromAuthToken(@NonNull OAuthToken data) {
            return new UserData(data.access_token, data.refresh_token, data.token_type);
        }

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "displayName=" + displayName +
                    ", token=" + token +
                    ", refreshToken=" + refreshToken +
                    ", type=" + type +
                    ", avatar=" + avatar +
                    ", email=" + email +
                    '}';
        }
    }

    /**
     * null means nothing is loaded or the user has logged out; every getter then returns null and
     * isLoggedIn() returns false.
     */
    private UserData userData;

    /**
     * Incremented on every login, so a queued logout can tell whether a newer login happened.
     */
    private volatile int loginGeneration;

    // region Load / Clear

    public UserManager init(@NonNull Context context) {
        // Uses nothing from the context and returns the same instance, so calls can be chained.
        return this;
    }

    public UserManager loadUserData(@NonNull Context context) {
        // Prefs are read only when nothing is held, so a later call does not pick up values
        // written elsewhere.
        if (userData == null) {
            Prefs prefs = Prefs.getInstance(context.getApplicationContext());
            final String userDisplayName = prefs.getString("user_display_name");
            final String userToken = prefs.getString("user_token");
            final String userRefreshToken = prefs.getString("user_refresh_token");
            final String userTokenType = prefs.getString("user_token_type");
            final String userAvatar = prefs.getString("user_display_avatar");
            final String userEmail = prefs.getString("user_display_email");
            userData = new UserData(userDisplayName, userToken, userRefreshToken, userTokenType, userAvatar, userEmail);
        }
        return this;
    }

    public void clearUserPrefs(@NonNull Context context) {
        userData = null;
        Prefs prefs = Prefs.getInstance(context);
        prefs.putString("user_display_name", null);
        prefs.putString("user_token", null);
        prefs.putString("user_refresh_token", null);
        prefs.putString("user_token_type", null);
        prefs.putString("user_display_avatar", null);
        prefs.putString("user_display_email", null);
    }

    /**
     *
     * @return stored refresh token or null
     *
     */
    @Nullable
    public String getRefreshToken(){
        if (userData != null) {
            return userData.refreshToken;
        }
        return null;
    }

    public UserData getUserData() {
        return userData;
    }

    @Nullable
    public String getAvatar() {
        if (userData != null) {
            return userData.avatar;
        }
        return null;
    }

    public String getEmail() {
        if (userData != null) {
            return userData.email;
        }
        return null;
    }

    public String getDisplayName() {
        if (userData != null) {
            return userData.displayName;
        }
        return null;
    }

    /**
     * A user counts as logged in once all three token fields are set, even with no display name;
     * saveUserData writes only in that case.
     */
    public boolean isLoggedIn() {
        return userData != null
                && userData.token != null
                && userData.refreshToken != null
                && userData.type != null;
    }

    // endregion

    // region Login / Logout

    public UserManager setTokens(String token, String refreshToken, String type) {
        // Changes memory only, and does nothing when no data is loaded; saveUserData must be
        // called to persist the new tokens.
        if (userData != null) {
            userData.token = token;
            userData.refreshToken = refreshToken;
            userData.type = type;
        }
        return this;
    }

    /**
     * Persists through saveUserData, which writes nothing unless isLoggedIn().
     */
    public void updateDisplayName(@NonNull Context context, @NonNull String displayName) {
        if (userData != null) {
            userData.displayName = displayName;
            saveUserData(context);
        }
    }

    public synchronized UserManager login(@NonNull Context context, @Nullable OAuthToken data) {
        if (data != null) {
            // Bumped before the new data is stored, so a logout queued earlier sees a different
            // generation and leaves this login alone.
            loginGeneration++;
            userData = UserData.fromAuthToken(data);
            Prefs prefs = Prefs.getInstance(context.getApplicationContext());
            // The profile fields are still null here, since fromAuthToken sets only the three
            // token fields.
            prefs.putString("user_display_name", userData.displayName);
            prefs.putString("user_token", userData.token);
            prefs.putString("user_refresh_token", userData.refreshToken);
            prefs.putString("user_token_type", userData.type);
            prefs.putString("user_display_avatar", userData.avatar);
            prefs.putString("user_display_email", userData.email);

            // The events are sent only for a real login; null data returns the instance unchanged.
            app.log.Logger.dispatchEvent(new UserStateEvent(context));
            app.log.Logger.dispatchMessage(new ActionEvent("Login"));
        }

        return this;
    }

    /**
     * Returns true only for a successful response with a profile while user data is loaded. false
     * means nothing was changed.
     */
    public boolean updateFromProfile(@NonNull Context context, @NonNull ApiResponse result) {
        if (result.isSuccess()) {
            UserProfile userProfile = result.getData();
            if (userProfile != null && userData != null) {
                userData.displayName = userProfile.name;
                userData.email = userProfile.email;
                userData.avatar = userProfile.avatar;
                saveUserData(context);
                return true;
            }
        }
        return false;
    }

    public void saveUserData(@NonNull Context context) {
        // Nothing is written unless all three token fields are set, so partial data never reaches
        // Prefs.
        if (isLoggedIn()) {
            Prefs prefs = Prefs.getInstance(context.getApplicationContext());
            prefs.putString("user_display_name", userData.displayName);
            prefs.putString("user_token", userData.token);
            prefs.putString("user_refresh_token", userData.refreshToken);
            prefs.putString("user_token_type", userData.type);
            prefs.putString("user_display_avatar", userData.avatar);
            prefs.putString("user_display_email", userData.email);
        }
    }

    /**
     * Memory is cleared at once, so isLoggedIn() is false before this returns. Prefs, sync state
     * and provider sign-outs are cleared later on the logout thread, unless a newer login happened
     * first; a login made while that work runs waits for it. The callback runs on the main thread
     * after that work.
     */
    public void logout(@NonNull Context context, @Nullable LogoutCallback callback) {
        // Clear in-memory state immediately
        userData = null;
        // Captured at call time and compared on the logout thread. For example, generation 3
        // queued, then a login makes it 4, so the queued wipe is skipped.
        final int generation = loginGeneration;

        logoutExecutor.execute(() -> {
            // Run all logout operations in background, unless the user has logged in again
            synchronized (UserManager.this) {
                // Holding the instance lock makes a login that starts now wait until the wipe has
                // finished.
                if (generation == loginGeneration) {
                    UserManager.this.logoutSilently(context.getApplicationContext());
                }
            }

            // Perform UI operation on main thread after logout operations complete
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onLogout();
                }
            });
        });
    }

    /**
     * Performs a full logout, including the server-side logout request.
     */
    public void logoutSilently(@NonNull Context context) {
        performLogout(context, false);
    }

    /**
     * Performs the actual logout operations.
     *
     * @param context          Context
     * @param skipServerLogout If true, the server-side logout request is not sent
     */
    public void performLogout(@NonNull Context context, boolean skipServerLogout) {
        // Facebook and Google sessions are signed out first, then the server request is sent, and
        // only after that are local prefs and sync data cleared.
        LoginManager.getInstance().logOut();

        GoogleSignInClient googleSignInClient = UserManager.getGoogleSignInClient (context);
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }

        if (!skipServerLogout) {
            RadioApi apiWrapper = RadioApi.with(context);
            apiWrapper.userLogout();
        }

        clearUserPrefs(context);
        new SyncStatusStore(context).clearStatus();

        // Queued sync items are deleted through the DAO, with null selection arguments.
        ContentTable<SyncQueueItem> queueContentTable = new SyncQueueDao();
        queueContentTable.setContext(context);
        queueContentTable.delete(null, null);

        // LocalBroadcastManager delivers this on the main thread, even though it is sent from the
        // logout thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UserManager.LOGOUT_ACTION).setPackage(context.getPackageName()));

        app.log.Logger.dispatchEvent(new UserStateEvent(context));
        app.log.Logger.dispatchMessage(new ActionEvent("Logout"));
    }

    // endregion

}
