/*
 * Checks that opening the provider's database upgrades a file left at version 35. The test writes
 * that file by hand with a stations table and one positioned row, then lets the first provider
 * query open it. The two queries show that the slogan table now exists and the row survived. A
 * separate read-only open then reads the stored version.
 */
package com.hv.galsarel.data.providers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.StationRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataContentProviderUpgradeTest {

    @Test
    public void aVersion35DatabaseIsUpgradedByTheStepsAndKeepsItsFavourites() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("data.sqlite");
        // The databases directory may not exist yet in a fresh test sandbox.
        file.getParentFile().mkdirs();
        // A database as version 35 left it: the stations table, and no startup slogan table (36).
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The repository's own create statement keeps the table in the shape the stations code
        // expects.
        old.execSQL(new StationRepository().getCreateTableString());
        ContentValues row = new ContentValues();
        row.put("uri", "harbour-jazz");
        row.put("name", "Harbour Jazz");
        row.put("position", 1);
        old.insert("stations", null, row);
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with its own
        // version to choose the upgrade steps to run.
        old.setVersion(35);
        // Closing releases the file before the provider opens it.
        old.close();

        // The first query opens the database, which runs the upgrade steps from 36 on.
        try (Cursor slogans = context.getContentResolver().query(DataContentProvider.getContentUri(DataContentProvider.STARTUP_SLOGAN), null, null, null, null)) {
            // A query on a missing table would throw, so a count of 0 shows the table was created
            // and is empty.
            assertEquals(0, slogans.getCount());
        }
        try (Cursor stations = context.getContentResolver().query(DataContentProvider.getContentUri(DataContentProvider.STATIONS),
                new String[]{"name"}, "position IS NOT NULL", null, null)) {
            stations.moveToFirst();
            assertEquals("Harbour Jazz", stations.getString(0));
        }
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Opening read-only outside the provider reads the version without running any upgrade
        // itself.
        assertEquals(38, upgraded.getVersion());
        upgraded.close();
    }
}
