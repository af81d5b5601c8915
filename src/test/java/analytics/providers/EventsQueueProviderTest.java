/*
 * Robolectric tests of the analytics path to the ServerRule test server. An event passed to Logger
 * is queued by EventsQueueProvider, sent, and then removed from the events_queue table. The
 * dashboard's start sends user properties. A property name is turned into its storage key the same
 * way under a Turkish default locale. Progress is watched by polling the server's per-kind request
 * counts, the queue's row count or the properties content provider.
 */
package analytics.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import analytics.AnalyticsEvent;
import analytics.EventProperties;
import app.log.Logger;
import com.hv.galsarel.data.providers.AppEventContentProvider;
import testsupport.AppStart;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class EventsQueueProviderTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theProviderRegisteredAtStartQueuesAnEventSendsItAndDeletesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Logger.hasListenerOf(EventsQueueProvider.class));

        Logger.dispatchMessage(new AnalyticsEvent("Startup Time").putProperty("Duration", 850L));

        // Polls up to 100 times at 50 ms, about five seconds, and leaves as soon as the server has
        // counted the event.
        for (int i = 0; i < 100 && !api.server.counts().containsKey("event:startup_time"); i++) {
            Thread.sleep(50);
        }
        // getOrDefault gives 0 for a missing key, so a send that never came fails the assertion
        // instead of unboxing null.
        assertTrue(api.server.counts().getOrDefault("event:startup_time", 0) >= 1);

        // Starts at -1 so the loop body runs at least once.
        long queued = -1;
        for (int i = 0; i < 100 && queued != 0; i++) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("events.sqlite").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY)) {
                queued = DatabaseUtils.queryNumEntries(db, "events_queue");
            }
            if (queued != 0) {
                Thread.sleep(50);
            }
        }
        assertEquals(0, queued);
    }

    /** The properties that the dashboard's start queues, once the start's config has loaded, reach the server. */
    @Test
    public void theDashboardsStartSendsTheQueuedUserProperties() {
        AppStart.dashboard();
        Waits.waitFor(() -> api.server.counts().getOrDefault("properties", 0) >= 1);
    }

    /** On a device set to Turkish, a property name with a capital I is stored under its plain lower-case key. */
    @Test
    public void aPropertyNameWithACapitalIKeepsItsPlainKeyOnATurkishDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Locale previous = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Logger.dispatchEvent(new EventProperties("Registration ID", "token-1"));
            Waits.waitFor(() -> "token-1".equals(storedProperty(context, "registration_id")));
        } finally {
            Locale.setDefault(previous);
        }
    }

    /**
     * Scans every row of the properties table for the key and returns its data column, or null
     * when no row matches or the query gives no cursor.
     */
    private static String storedProperty(Context context, String key) {
        try (Cursor cursor = context.getContentResolver().query(
                AppEventContentProvider.getContentUri(AppEventContentProvider.PROPERTIES),
                new String[]{"key", "data"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (key.equals(cursor.getString(0))) return cursor.getString(1);
            }
        }
        return null;
    }
}
