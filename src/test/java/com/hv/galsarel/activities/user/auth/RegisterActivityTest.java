/*
 * Exercises the e-mail account flows against the server set up by ServerRule. The e-mail check
 * routes to registration or to the password screen depending on whether the address is already
 * registered. Registration signs in through UserManager, and the profile's rename and logout
 * actions are followed screen by screen. Each screen is built from the intent the previous one
 * started, because Robolectric only records started activities. UserManager is a process-wide
 * singleton, so tests that need a session log in directly with the data of a registration made
 * through RadioApi.
 */
package com.hv.galsarel.activities.user.auth;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.LoginActivity;
import com.hv.galsarel.activities.UserProfileActivity;
import com.hv.galsarel.activities.user.ActionFinishActivity;
import com.hv.galsarel.activities.user.LogoutActivity;
import com.hv.galsarel.activities.user.LogoutFinishActivity;
import com.hv.galsarel.activities.user.LogoutProgressActivity;
import com.hv.galsarel.activities.user.profile.ChangeUserNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.RadioApi;
import app.user.UserManager;
import responses.AuthResponse;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /**
     * From the login screen an unknown e-mail leads to registration, which needs all its fields;
     * registering signs the user in and the profile screen shows the account.
     */
    @Test
    public void newEmailRegistersProfileShowsTheAccountRenameAndLogout() {
        Activity check = emailCheckWith("ada@example.com");
        check.findViewById(R.id.als_continue_btn).performClick();
        // Checking the address needs an answer first, so the next screen starts later; waitFor
        // polls until an intent is queued.
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent registerIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        TextView submit = register.findViewById(R.id.ars_register_btn);
        // The address typed on the check screen arrives prefilled through the intent.
        assertEquals("ada@example.com", ((EditText) register.findViewById(R.id.als_mail_field)).getText().toString());
        ((EditText) register.findViewById(R.id.als_password_field)).setText("secret1");
        // Register stays disabled while only the password is filled. The field with id
        // ars_password_field takes the display name, which the profile shows later.
        assertFalse(submit.isEnabled());
        ((EditText) register.findViewById(R.id.ars_password_field)).setText("Ada");
        assertTrue(submit.isEnabled());
        submit.performClick();

        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Success is seen two ways: ActionFinishActivity is started, and the UserManager singleton
        // now reports a session.
        assertEquals(ActionFinishActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());

        // Built without an intent, the profile takes the account from the signed-in session and
        // fills its name later, hence the wait.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        waitFor(() -> "Ada".contentEquals(((TextView) profile.findViewById(R.id.userProfileName)).getText()));
        assertEquals("ada@example.com", ((TextView) profile.findViewById(R.id.userProfileMail)).getText().toString());

        // Change the name from the profile: the profile then shows the server's answer.
        profile.findViewById(R.id.actionChangeName).performClick();
        Activity rename = Robolectric.buildActivity(ChangeUserNameActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.inputName)).setText("Ada L");
        rename.findViewById(R.id.saveButton).performClick();
        // Saving finishes the rename screen once the answer arrives. A fresh profile is built to
        // read the stored name rather than reusing the old instance.
        waitFor(rename::isFinishing);
        assertEquals(ActionFinishActivity.class.getName(), shadowOf(rename).getNextStartedActivity().getComponent().getClassName());
        Activity renamed = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        waitFor(() -> "Ada L".contentEquals(((TextView) renamed.findViewById(R.id.userProfileName)).getText()));

        // Log out from the profile: the logout screen, its progress screen, then signed out.
        profile.findViewById(R.id.actionLogout).performClick();
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        logout.findViewById(R.id.logout_btn).performClick();
        // Logout takes three screens: the confirm screen starts the progress screen, which starts
        // the finish screen once signing out is done.
        Activity progress = Robolectric.buildActivity(LogoutProgressActivity.class, shadowOf(logout).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        assertEquals(LogoutFinishActivity.class.getName(), shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** Opening the e-mail check and typing an address is no error: the continue button does not shake. */
    @Test
    public void typingAnEmailOnTheLoginCheckDoesNotShakeTheContinueButton() {
        Activity check = emailCheckWith("ada@example.com");

        // getAnimation is null when no animation was set on the view, so a shake started by typing
        // would fail this check.
        assertNull(check.findViewById(R.id.als_continue_btn).getAnimation());
    }

    /** A known e-mail opens the password screen, whose creation starts no shake of the login button. */
    @Test
    public void creatingThePasswordScreenForAKnownEmailDoesNotShakeTheLoginButton() {
        Context context = RuntimeEnvironment.getApplication();
        // Registering first makes the address known, so continue routes to LoginMailActivity
        // instead of registration.
        RadioApi.with(context).userRegister("bea@example.com", "secret1", "Bea");
        Activity check = emailCheckWith("bea@example.com");
        check.findViewById(R.id.als_continue_btn).performClick();
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent mailIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginMailActivity.class.getName(), mailIntent.getComponent().getClassName());

        // Only create() runs, not setup(), so the check covers what onCreate alone starts.
        Activity mail = Robolectric.buildActivity(LoginMailActivity.class, mailIntent).create().get();

        assertNull(mail.findViewById(R.id.als_continue_btn).getAnimation());
    }

    /** A name the server turns down leaves the field editable, so the user can correct it. */
    @Test
    public void aRefusedRenameLeavesTheNameEditable() {
        Context context = RuntimeEnvironment.getApplication();
        // Logging in with the registration's data gives the rename screen a session without going
        // through the sign-in screens.
        UserManager.getInstance().login(context, RadioApi.with(context).userRegister("bea@example.com", "secret1", "Bea").getData());

        Activity rename = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        EditText name = rename.findViewById(R.id.inputName);
        // A blank name is the refused case. The refusal shows a toast, which is what the test
        // waits for before checking the field.
        name.setText(" ");
        rename.findViewById(R.id.saveButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The field must be enabled again after the failed save.
        assertTrue(name.isEnabled());
    }

    /** Signing in again while the logout still runs in the background keeps the new session. */
    @Test
    public void signingInAgainRightAfterALogoutStaysSignedIn() {
        Context context = RuntimeEnvironment.getApplication();
        RadioApi api = RadioApi.with(context);
        UserManager users = UserManager.getInstance().login(context, api.userRegister("bea@example.com", "secret1", "Bea").getData());
        AuthResponse again = api.userLogin("bea@example.com", "secret1");

        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] loggedOut = {false};
        // logout finishes asynchronously, and login runs before its callback. The late-finishing
        // logout must not clear the newer session.
        users.logout(context, () -> loggedOut[0] = true);
        users.login(context, again.getData());
        // Waiting for the callback makes sure the logout's background work has ended before the
        // session is checked.
        waitFor(() -> loggedOut[0]);

        assertTrue(users.isLoggedIn());
    }

    /** The e-mail check, opened by the login screen's e-mail button, with the given address typed in. */
    private static Activity emailCheckWith(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginEmail).performClick();
        Intent checkIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginCheckActivity.class.getName(), checkIntent.getComponent().getClassName());

        Activity check = Robolectric.buildActivity(LoginCheckActivity.class, checkIntent).setup().get();
        ((EditText) check.findViewById(R.id.als_mail_field)).setText(email);
        // The address is typed but not submitted; callers click continue themselves when they need
        // the next screen.
        return check;
    }
}
