package app.fragments2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.findText;

import android.os.Looper;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testsupport.AppStart;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The shop tab of a free user shows the server's store tab: its offer as the title, its picture, no error. */
    @Test
    public void theShopTabShowsTheStoreTab() {
        DashBoardActivity dash = AppStart.dashboard();
        dash.findViewById(R.id.nav_5).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dash.getSelectedFragment() instanceof PremiumFragment);
        PremiumFragment shop = (PremiumFragment) dash.getSelectedFragment();
        Waits.waitFor(shop::isImageLoaded);
        // The stand-in server's first product at the price of the test's locale (en_US).
        assertTrue(findText(shop.getView(), "Premium, monthly · $2.99").isShown());
        assertTrue(shop.getView().findViewById(R.id.imageview).isShown());
        assertFalse(shop.getView().findViewById(R.id.error_view).isShown());
    }
}
