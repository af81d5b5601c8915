package app.explore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class HomeExploreFragmentTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    /** The explore tab shows the server's feed; its "Popular" tile opens the paged station list. */
    @Test
    public void popularTileOpensStationList() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        dash.openTabById(0);

        View tile = null;
        for (int i = 0; i < 100 && tile == null; i++) {
            idle();
            tile = findText(dash.getWindow().getDecorView(), "Popular");
        }
        assertNotNull(tile);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();

        View station = null;
        for (int i = 0; i < 100 && station == null; i++) {
            idle();
            station = findText(dash.getWindow().getDecorView(), "Harbour Jazz");
        }
        assertTrue(dash.getCurrentFragment() instanceof ExploreListFragment);
        assertNotNull(station);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
