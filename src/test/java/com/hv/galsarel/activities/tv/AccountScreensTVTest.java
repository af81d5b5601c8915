package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.hv.galsarel.AppBuildConfig;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.user.UserManager;

/**
 * Profile, about, premium, buy and background screens of the TV, for a free user who is not
 * signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTVTest {

    @Test
    public void theProfileClosesWhenNoUserIsSignedIn() {
        // The user manager is one per process: a sign-in of another test is dropped first.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication(), null);
        UserProfileActivityTV activity = Robolectric.buildActivity(UserProfileActivityTV.class).setup().get();

        assertTrue(activity.isFinishing());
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
        assertEquals(premium.getString(R.string.tv_premium_title), ((TextView) premium.findViewById(R.id.mainText)).getText().toString());

        Intent eq = new Intent(RuntimeEnvironment.getApplication(), BuyPremiumActivityTV.class)
                .putExtra(BuyPremiumActivityTV.KEY_SOURCE, BuyPremiumActivityTV.KEY_SOURCE_EQ);
        BuyPremiumActivityTV buy = Robolectric.buildActivity(BuyPremiumActivityTV.class, eq).setup().get();
        buy.onBillingRefresh();

        assertEquals(buy.getString(R.string.tv_buy_on_phone_eq), ((TextView) buy.findViewById(R.id.mainText)).getText().toString());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void aFreeUserChoosingABackgroundIsSentToTheBuyScreen() {
        int before = Prefs.getInstance(RuntimeEnvironment.getApplication()).getThemeBgResolved();
        // Nothing in the app starts this screen yet; start() is made for a screen's (activity) context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsBgTV.start(host, true);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        SettingsBgTV activity = Robolectric.buildActivity(SettingsBgTV.class, started).setup().get();
        GuidedStepSupportFragment step = (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);

        step.onGuidedActionClicked(step.getActions().get(1));

        Intent buy = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyPremiumActivityTV.class.getName(), buy.getComponent().getClassName());
        assertEquals(BuyPremiumActivityTV.KEY_SOURCE_BGCHANGER, buy.getIntExtra(BuyPremiumActivityTV.KEY_SOURCE, 0));
        assertEquals(before, Prefs.getInstance(RuntimeEnvironment.getApplication()).getThemeBgResolved());
    }
}
