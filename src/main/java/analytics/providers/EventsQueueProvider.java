/*
 * Keeps selected analytics events in a local SQLite queue and uploads them in batches of up to 50
 * through RadioApi. All database and network work runs on one single-thread executor. The
 * constructor's task creates the API client and database helper before any later task runs, then
 * tries a first upload. trackEvent only accepts two event names, and only when the "internal"
 * provider is enabled. enqueueEvent turns each accepted event into EventData, and insertEvent
 * stores it as JSON and then flushes. Rows are deleted only after the API reports success, so
 * failed uploads stay queued for the next attempt.
 */
package analytics.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import api.RadioApi;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import com.bugsnag.android.Severity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.Logger;
import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;
import util.log.LogHelper;

public class EventsQueueProvider extends AnalyticsProvider {

    private final LogHelper.TagBuilder log = LogHelper.create("AppEventsProvider");

    /**
     * A single thread runs tasks in submission order, so inserts and flushes never overlap and the
     * lazily built Gson and database fields are only touched from this thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("AppEventsProvider Task"));
    private final Context appContext;
    private final Prefs prefs;
    private RadioApi api;
    private SQLiteOpenHelper database;
    private Gson gson;

    public EventsQueueProvider(@NonNull Context context, @NonNull Prefs prefs) {
        this.appContext = context.getApplicationContext();
        this.prefs = prefs;
        // This task is queued first, so api and database are set before any insert or flush task
        // that comes after it.
        executor.execute(() -> {
            api = RadioApi.with(appContext);
            try {
                // If the helper cannot be built, database stays null and later tasks fail inside
                // their own try blocks.
                database = new EventsDbHelper(this, appContext, "events.sqlite", null, 1);
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
            flushQueue(false);
        });
    }

    private void enqueueEvent(AnalyticsEvent event) {
        // Names are lowercased with spaces turned into underscores, e.g. "Play Station Problem"
        // becomes "play_station_problem".
        EventData eventData = new EventData(normalizeName(event.getName()));
        Map<String, Object> eventProperties = event.getProperties();
        if (eventProperties.size() > 0) {
            for (String property : eventProperties.keySet()) {
                // Long values stay numeric in the JSON; every other value, including Booleans and
                // null, becomes a string through concatenation, e.g. true becomes "true" and null
                // becomes "null".
                if (eventProperties.get(property) instanceof Long) {
                    eventData.putData(property, eventProperties.get(property));
                } else {
                    eventData.putData(property, "" + eventProperties.get(property));
                }
            }
        }
        insertEvent(eventData);
    }

    private void insertEvent(@NonNull EventData event) {
        // Insertion runs on the executor so the caller never waits on disk I/O; any exception is
        // swallowed and the flush still runs.
        executor.execute(() -> {
            try {
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_data", getGson().toJson(event));
                writableDatabase.insert("events_queue", null, contentValues);
            } catch (Exception e) {
            }
            // Runs the flush inline with async false, because this code is already on the executor
            // thread.
            flushQueue(false);
        });
    }

    /**
     * async true queues the upload behind pending tasks; false runs it on the current thread,
     * which is only done from tasks already on the executor.
     */
    private void flushQueue(boolean async) {
        Runnable runnable = () -> {
            // With no network the queue is left untouched until a later insert or flush.
            if (VariousHelper.isNetworkConnected(appContext)) {
                try {
                    ArrayList<Long> ids = new ArrayList<>();
                    ArrayList<EventData> events = new ArrayList<>();
                    SQLiteDatabase writableDatabase = database.getWritableDatabase();

                    // Reads at most 50 rows per run; any rows left over wait for the next insert
                    // or flush, since nothing loops here.
                    Cursor cursor = writableDatabase.rawQuery("SELECT _id, event_data FROM events_queue LIMIT 50", null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                ids.add(cursor.getLong(0));
                                events.add(getGson().fromJson(cursor.getString(1), EventData.class));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    if (events.size() > 0) {
                        if (api.analyticsEvents(events).isSuccess()) {
                            // Deletes exactly the rows that were sent, e.g. ids 3, 4 and 7 give
                            // "_id IN (3,4,7)"; a failed response keeps them for a retry.
                            writableDatabase.delete("events_queue", "_id IN (" + StringUtils.joinLongs(ids, ",") + ")", null);
                        }
                    }
                } catch (Exception e) {
                }
            }

        };
        if (async) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Built lazily on the executor thread; serializeNulls keeps a null data field in the JSON as
     * null rather than leaving it out.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
        }
        return gson;
    }

    private String normalizeName(String event) {
        return event.toLowerCase(Locale.ROOT).replaceAll(" ", "_");
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        // Only "Startup Time" and "Play Station Problem" are queued; every other event name is
        // ignored by this provider.
        if (prefs.isAnalyticsProviderEnabled("internal")) {
            switch (event.getName()) {
                case "Startup Time":
                    enqueueEvent(event);
                    break;
                case "Play Station Problem":
                    // Adds the connectivity state at tracking time to the passed-in event itself
                    // before queuing; enqueueEvent then stores it as "true" or "false".
                    event.putProperty("Online", VariousHelper.isNetworkConnected(appContext));
                    enqueueEvent(event);
                    break;
            }
        }
    }

    @Override
    public void flush() {
        flushQueue(true);
    }

    @Override
    public void setProperties(@NonNull EventProperties properties) {
        // ignore
    }

    /**
     * The record that Gson writes to the queue table and sends to the API, with fields event, time
     * and data.
     */
    public static class EventData {

        public String event;
        public long time;
        public LinkedHashMap<String, Object> data;

        public EventData(@NonNull String event) {
            this.event = event;
            // The time is taken when the event is queued, not when it is uploaded.
            time = System.currentTimeMillis();
        }

        /**
         * Creates the map on first use, so an event with no properties keeps data null;
         * LinkedHashMap keeps the order in which properties were added.
         */
        public synchronized EventData putData(String key, Object value) {
            if (data == null) {
                data = new LinkedHashMap<>();
            }
            data.put(key, value);
            return this;
        }

        /**
         * String arguments pick this overload when the call is compiled; it stores the value the
         * same way as the Object version.
         */
        public synchronized EventData putData(String key, String value) {
            if (data == null) {
                data = new LinkedHashMap<>();
            }
            data.put(key, value);
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "{event=" + event +
                    ", time=" + time +
                    ", data={" + data +
                    "}}";
        }
    }
}
