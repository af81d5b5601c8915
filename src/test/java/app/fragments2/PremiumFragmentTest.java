package app.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The shop tab of a free user shows the shop, titled as such. */
    @Test
    public void theShopTabShowsTheShop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        // The config loads on a background thread: wait for the hand-over in real time.
        Waits.waitFor(() -> Shadows.shadowOf(start.get()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(start.get()).getNextStartedActivity();
        assertNotNull(next);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        dash.findViewById(com.hv.galsarel.base.R.id.nav_5).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dash.getSelectedFragment() instanceof PremiumFragment);
        PremiumFragment shop = (PremiumFragment) dash.getSelectedFragment();
        assertEquals(dash.getString(com.hv.galsarel.translations.R.string.shop_title), shop.getToolbar().getTitle().toString());
    }
}
