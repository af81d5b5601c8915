/*
 * Robolectric tests for the TV account screens, run against the fake API server that ServerRule
 * supplies for each test. The profile test registers and logs in through RadioApi and UserManager
 * before building the screen, because the profile shows whatever user is stored at setup. The
 * premium, buy and background tests run as a free user and check that the buy screen stays open
 * and that a background choice goes to the buy screen without changing the stored background.
 */
package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.AppBuildConfig;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import api.RadioApi;
import app.user.UserManager;
import testsupport.ServerRule;
import testsupport.Waits;

/**
 * Profile, about, premium, buy and background screens of the TV, for a free user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTVTest {

    /**
     * Serves the API that RadioApi calls during each test, so registering, logging in and loading
     * data run against it.
     */
    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theProfileShowsTheSignedInUserAndLogoutSignsOut() {
        Context context = RuntimeEnvironment.getApplication();
        RadioApi radio = RadioApi.with(context);
        radio.userRegister("tv@example.com", "secret1", "Tv User");
        // The login result and the profile from userMe are both stored before the activity exists,
        // because the profile screen reads the user when it is set up.
        UserManager.getInstance().login(context, radio.userLogin("tv@example.com", "secret1").getData()).updateFromProfile(context, radio.userMe());
        UserProfileActivityTV activity = Robolectric.buildActivity(UserProfileActivityTV.class).setup().get();
        assertEquals("Tv User", ((TextView) activity.findViewById(R.id.info)).getText().toString());

        activity.findViewById(R.id.logout).performClick();

        // The screen finishes only once logging out is done, so the test waits for that before
        // checking the stored user data.
        Waits.waitFor(activity::isFinishing);
        assertFalse(UserManager.getInstance().loadUserData(activity).isLoggedIn());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        AboutActivityTV activity = Robolectric.buildActivity(AboutActivityTV.class).setup().get();

        String version = ((TextView) activity.findViewById(R.id.version)).getText().toString();
        assertTrue(version.contains(AppBuildConfig.VERSION_NAME));
    }

    @Test
    public void premiumAndBuyScreensStayOpenForAFreeUser() {
        PremiumActivityTV premium = Robolectric.buildActivity(PremiumActivityTV.class).setup().get();
        // The premium screen's main text must equal the translated title exactly.
        assertEquals(premium.getString(R.string.tv_premium_title), ((TextView) premium.findViewById(R.id.mainText)).getText().toString());

        Intent eq = new Intent(RuntimeEnvironment.getApplication(), BuyPremiumActivityTV.class)
                .putExtra(BuyPremiumActivityTV.KEY_SOURCE, BuyPremiumActivityTV.KEY_SOURCE_EQ);
        BuyPremiumActivityTV buy = Robolectric.buildActivity(BuyPremiumActivityTV.class, eq).setup().get();
        // onBillingRefresh is called by hand so the buy screen runs its billing check; for a free
        // user it must keep the screen open with the text for the equaliser source.
        buy.onBillingRefresh();

        assertEquals(buy.getString(R.string.tv_buy_on_phone_eq), ((TextView) buy.findViewById(R.id.mainText)).getText().toString());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void aFreeUserChoosingABackgroundIsSentToTheBuyScreen() {
        // The resolved background is read before anything runs, so the last assertion can show the
        // choice changed nothing.
        int before = Prefs.getInstance(RuntimeEnvironment.getApplication()).getThemeBgResolved();
        // Nothing in the app starts this screen yet; start() is made for a screen's (activity) context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity serves as host so start() gets a screen context; its started intent
        // carries whatever start() put on it.
        SettingsBgTV.start(host, true);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        SettingsBgTV activity = Robolectric.buildActivity(SettingsBgTV.class, started).setup().get();
        GuidedStepSupportFragment step = (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        RecyclerView actions = step.getGuidedActionsStylist().getActionsGridView();
        // The guided-step actions are bound after setup, so the test waits until position 1 has a
        // view holder before clicking it.
        Waits.waitFor(() -> actions.findViewHolderForAdapterPosition(1) != null);

        actions.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent buy = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyPremiumActivityTV.class.getName(), buy.getComponent().getClassName());
        // The buy screen must be told it came from the background changer; 0 is only the default
        // when the extra is missing.
        assertEquals(BuyPremiumActivityTV.KEY_SOURCE_BGCHANGER, buy.getIntExtra(BuyPremiumActivityTV.KEY_SOURCE, 0));
        assertEquals(before, Prefs.getInstance(RuntimeEnvironment.getApplication()).getThemeBgResolved());
    }
}
