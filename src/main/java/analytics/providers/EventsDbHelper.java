/*
 * Opens the SQLite database that EventsQueueProvider uses as its persistent event queue. On first
 * creation it makes one table, events_queue, with an autoincrement _id and a TEXT column holding
 * each event as JSON. onUpgrade makes no schema changes.
 */
package analytics.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bugsnag.android.Severity;

import logging2.Logger;

class EventsDbHelper extends SQLiteOpenHelper {

    final EventsQueueProvider provider;

    EventsDbHelper(final EventsQueueProvider provider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF NOT EXISTS lets this run against an existing table without failing; any other
            // error is logged as a warning instead of being thrown.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS events_queue (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, event_data TEXT)");
        } catch (Exception e) {
            Logger.logError(e, Severity.WARNING);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // DO NOTHING NOW
    }
}
