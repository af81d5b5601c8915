/*
 * Checks the home-screen player widgets against a playing station. The first test stores a
 * purchase and places every widget provider that the package declares for the widget update
 * action, each with the initial layout from its metadata. It then starts a station and expects
 * each title line to show it, before the dark widget's button stops playback. The second test
 * stores no purchase and expects the same button to open the dashboard on its premium tab. The
 * nested shadow passes provider-wide updates to each widget id, so the placed widgets receive
 * them.
 */
package com.hv.galsarel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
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

import java.util.HashMap;
import java.util.Map;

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
    public void everyOfferedWidgetShowsThePlayingStationAndItsButtonStopsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores a purchase record so the buttons act for a paid user; the second test leaves this
        // out.
        new BillingPrefsStore(context).put(true, new PurchaseRecord("test", 1L));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The widgets that the manifest offers a home screen, each placed with its initial layout.
        Map<String, Integer> offered = new HashMap<>();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        // Every receiver answering the update action is treated as an offered widget, keyed by its
        // class name, and its widget metadata is loaded.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            XmlResourceParser info = receiver.activityInfo.loadXmlMetaData(context.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (info.next() != XmlResourceParser.START_TAG) ;
            // The parser has first been moved to its root start tag. initialLayout is read from
            // the android namespace, falling back to 0 when it is absent.
            int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            // createWidget returns the new widget id, which is later used to look up that widget's
            // views.
            offered.put(receiver.activityInfo.name, widgets.createWidget(Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class), layout));
        }

        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        for (Map.Entry<String, Integer> widget : offered.entrySet()) {
            // The receiver class name is the failure message, so a mismatch names the widget that
            // failed.
            assertEquals(widget.getKey(), "Harbour Jazz", ((TextView) widgets.getViewFor(widget.getValue()).findViewById(R.id.titleLine)).getText().toString());
        }

        // Only the dark widget's button is pressed. Playing.until then runs the looper and passes
        // on service starts until playback ends.
        widgets.getViewFor(offered.get(PlayerWidgetDarkProvider.class.getName())).findViewById(R.id.actionPlayStop).performClick();
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }

    @Test
    public void anUnpaidUsersWidgetButtonOpensTheShopTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // A dark widget is placed directly with its layout, and no purchase is stored for this
        // user.
        int id = widgets.createWidget(PlayerWidgetDarkProvider.class, R.layout.widget_player_dark);
        Playing.station("harbour-jazz");

        widgets.getViewFor(id).findViewById(R.id.actionPlayStop).performClick();
        // The click must start an activity, and that intent must resolve to DashBoardActivity.
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), context.getPackageManager().resolveActivity(purchase, 0).activityInfo.name);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, purchase).setup().get();
        // Idles the looper so any work the dashboard posted during setup has run before the
        // selected fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.getSelectedFragment() instanceof PremiumFragment);
    }

    /** Robolectric leaves updateAppWidget(ComponentName, RemoteViews) out; a device updates each widget of the provider. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id of the provider and updates each one with the same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
