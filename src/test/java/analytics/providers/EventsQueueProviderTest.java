package analytics.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.AnalyticsEvent;
import app.log.Logger;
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

        for (int i = 0; i < 100 && !api.server.counts().containsKey("event:startup_time"); i++) {
            Thread.sleep(50);
        }
        assertTrue(api.server.counts().getOrDefault("event:startup_time", 0) >= 1);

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
}
