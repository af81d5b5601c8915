/*
 * Robolectric tests of MoreFragment on a dashboard. The settings row starts SettingsActivity, and
 * a logout after a login shows the logout message as a toast. The account row opens
 * UserProfileActivity just once for a double tap, and still opens it when tapped as a profile
 * refresh ends. Rows are found by scrolling through the menu for their title, and progress is read
 * from the UserProfileViewModel loading state and the shadow activity's queue of started intents.
 */
package app.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.UserProfileActivity;
import com.hv.galsarel.activities.settings.SettingsActivity;
import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.remote2.OAuthToken;
import app.user.UserManager;
import app.user.UserProfileViewModel;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** The More menu's settings row opens the settings screen. */
    @Test
    public void settingsRowOpensSettings() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dash.addFragment(null, new MoreFragment());
        // Idling the main looper runs the fragment transaction and the list's first binding, so
        // the view and its rows exist.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dash.getVisibleFragment().requireView().findViewById(R.id.recycler);
        String title = dash.getString(com.hv.galsarel.translations.R.string.settings_title);
        RecyclerView.ViewHolder row = rowTitled(list, title);
        assertNotNull(row);

        // The click goes to the row's itemClickBox view, not the row's root view.
        row.itemView.findViewById(R.id.itemClickBox).performClick();

        Intent next = shadowOf(dash).getNextStartedActivity();
        // Other activities may have been started first, so intents are taken from the queue until
        // SettingsActivity's appears or the queue runs out.
        while (next != null && !SettingsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(dash).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    /** Opened logged out, then logged in and out again, the More screen tells of the logout. */
    @Test
    public void logoutAfterLoginShowsLogoutMessage() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        MoreFragment more = new MoreFragment();
        dash.addFragment(null, more);
        shadowOf(Looper.getMainLooper()).idle();
        MutableLiveData<Integer> profileState = new ViewModelProvider(more).get(UserProfileViewModel.class).getLoadingState();

        OAuthToken token = new OAuthToken();
        token.access_token = "access";
        token.refresh_token = "refresh";
        token.token_type = "Bearer";
        // Setting the loading state to 0 after the login and again after the logout lets the
        // screen react to each step in turn.
        UserManager.getInstance().login(dash, token);
        profileState.setValue(0);
        UserManager.getInstance().performLogout(dash, true);
        profileState.setValue(0);
        // Runs the posted main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dash.getString(com.hv.galsarel.translations.R.string.logout_activity_final_message), ShadowToast.getTextOfLatestToast());
    }

    /** A logged-in user who taps the account row twice in quick succession gets the profile screen once. */
    @Test
    public void tappingTheAccountRowTwiceQuicklyOpensTheProfileOnce() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        MoreFragment more = moreScreenLoggedIn(dash);
        MutableLiveData<Integer> profileState = new ViewModelProvider(more).get(UserProfileViewModel.class).getLoadingState();

        RecyclerView list = more.requireView().findViewById(R.id.recycler);
        String title = dash.getString(com.hv.galsarel.translations.R.string.fav_user_account_action);
        RecyclerView.ViewHolder row = rowTitled(list, title);
        assertNotNull(row);
        row.itemView.findViewById(R.id.itemClickBox).performClick();
        // A second click right after the first, with no idling between them.
        row.itemView.findViewById(R.id.itemClickBox).performClick();

        int[] profiles = {0};
        // Each poll drains every queued intent and counts the profile ones. It stops once one has
        // been seen and the loading state is back to 0, and the count must then be exactly one.
        Waits.waitFor(() -> {
            for (Intent next = shadowOf(dash).getNextStartedActivity(); next != null; next = shadowOf(dash).getNextStartedActivity()) {
                if (UserProfileActivity.class.getName().equals(next.getComponent().getClassName())) profiles[0]++;
            }
            return profiles[0] >= 1 && profileState.getValue() == 0;
        });
        assertEquals(1, profiles[0]);
    }

    /** A tap on the account row just as the screen's own profile refresh ends still opens the profile. */
    @Test
    public void accountRowTappedAsARefreshEndsOpensTheProfile() throws InterruptedException {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        MoreFragment more = moreScreenLoggedIn(dash);
        UserProfileViewModel model = new ViewModelProvider(more).get(UserProfileViewModel.class);
        RecyclerView.ViewHolder row = rowTitled(more.requireView().findViewById(R.id.recycler),
                dash.getString(com.hv.galsarel.translations.R.string.fav_user_account_action));
        assertNotNull(row);

        // The refresh that the screen starts on resume; the tap comes once it has ended off the
        // main thread, before the main thread has taken its end.
        model.refreshIfLoggedIn();
        // Loops while the main looper is idle, up to 500 times at 20 ms, or about ten seconds. It
        // leaves once the refresh's end has been posted to the main thread but not yet run.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        // The tap lands while that posted end still waits in the main queue.
        row.itemView.findViewById(R.id.itemClickBox).performClick();

        boolean[] opened = {false};
        Waits.waitFor(() -> {
            for (Intent next = shadowOf(dash).getNextStartedActivity(); next != null; next = shadowOf(dash).getNextStartedActivity()) {
                // OR-ing keeps the flag set once any drained intent was for the profile.
                opened[0] |= UserProfileActivity.class.getName().equals(next.getComponent().getClassName());
            }
            return opened[0];
        });
    }

    /** Logs a user in and opens the More screen, once its first profile refresh has ended. */
    private static MoreFragment moreScreenLoggedIn(DashBoardActivity dash) {
        OAuthToken token = new OAuthToken();
        token.access_token = "access";
        token.refresh_token = "refresh";
        token.token_type = "Bearer";
        UserManager.getInstance().login(dash, token);
        MoreFragment more = new MoreFragment();
        dash.addFragment(null, more);
        shadowOf(Looper.getMainLooper()).idle();
        MutableLiveData<Integer> profileState = new ViewModelProvider(more).get(UserProfileViewModel.class).getLoadingState();
        // Waits until the loading state reads 0 before handing the screen back.
        Waits.waitFor(() -> profileState.getValue() == 0);
        return more;
    }

    /** The menu's row showing the given title, scrolled into view, or null. */
    private static RecyclerView.ViewHolder rowTitled(RecyclerView list, String title) {
        // Each position is scrolled to and the looper idled, since
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder != null ? holder.itemView.findViewById(R.id.settingsItemText1) : null;
            // contentEquals compares with the CharSequence from getText, which need not be a
            // String.
            if (text != null && title.contentEquals(text.getText())) {
                return holder;
            }
        }
        return null;
    }
}
