package com.hv.galsarel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.billing.PurchaseRecord;
import app.fragments2.PremiumFragment;
import billing.store.BillingPrefsStore;
import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerWidgetTest.ProviderUpdates.class)
public class PlayerWidgetTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theWidgetShowsThePlayingStationAndItsButtonStopsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new BillingPrefsStore(context).put(true, new PurchaseRecord("test", 1L));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(PlayerWidgetDarkProvider.class, R.layout.widget_player_dark);

        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        assertEquals("Harbour Jazz", ((TextView) widgets.getViewFor(id).findViewById(R.id.titleLine)).getText().toString());

        widgets.getViewFor(id).findViewById(R.id.actionPlayStop).performClick();
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }

    @Test
    public void anUnpaidUsersWidgetButtonOpensTheShopTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(PlayerWidgetDarkProvider.class, R.layout.widget_player_dark);
        Playing.station("harbour-jazz");

        widgets.getViewFor(id).findViewById(R.id.actionPlayStop).performClick();
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), context.getPackageManager().resolveActivity(purchase, 0).activityInfo.name);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, purchase).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.getSelectedFragment() instanceof PremiumFragment);
    }

    /** Robolectric leaves updateAppWidget(ComponentName, RemoteViews) out; a device updates each widget of the provider. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
