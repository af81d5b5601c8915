/*
 * Stores equalizer presets in the SQLite database "equalizer.sqlite" and exposes them for reading
 * through query; insert, update, delete and getType change nothing. getDatabaseHelper creates the
 * helper lazily, and when the database file is first created its onCreate builds the profiles
 * table and seeds it with presets. query turns the caller's projection, selection, arguments and
 * sort order into SQL with SqlQueryBuilder, runs it on the readable database and ties the cursor
 * to the caller's URI for change notifications. Failures go to logDbError, which adds size, path
 * and free-space details for SQLite errors, and query then returns null.
 */
package com.hv.galsarel.data.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.bugsnag.android.Severity;

import app.storage.EqualizerProfileItem;

import app.cover.StringUtils;

import java.io.File;

import logging.DebugLog;
import logging2.Logger;
import sql.SqlQueryBuilder;
import storage.DiskSpace;

public class EqualizerContentProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "com.hv.galsarel.equalizer.provider";
    /**
     * Built from the same authority and "profiles" path that the matcher below registers.
     */
    public static final Uri CONTENT_PROFILES_URI = Uri.parse("content://" + PROVIDER_NAME + "/profiles");
    private final String tableName = "profiles";

    public static final int PROFILES = 1;

    static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "profiles", PROFILES);
    }

    private SQLiteOpenHelper dbHelper;

    /**
     * Returns true without opening the database; the file is created on the first query through
     * getDatabaseHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized so concurrent first callers share one helper. If construction throws, the error
     * is logged and null is returned, which makes the callers' database calls throw inside their
     * own catch blocks.
     */
    private synchronized SQLiteOpenHelper getDatabaseHelper() {
        if (dbHelper == null) {
            try {
                // The schema version is 1 and onUpgrade below is empty, so opening with a higher
                // version would change nothing in the table.
                dbHelper = new SQLiteOpenHelper(getContext(), "equalizer.sqlite", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        try {
                            db.execSQL("CREATE TABLE IF NOT EXISTS profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, bands TEXT, sort INTEGER)");
                            // Each preset has a name, five comma-separated band values and a sort
                            // key; "Lite" and "Classical" share sort key 2, so ordering by sort
                            // alone leaves those two in no fixed order.
                            EqualizerProfileItem[] presets = {
                                    EqualizerProfileItem.create("Flat", "0,0,0,0,0", 0),
                                    EqualizerProfileItem.create("Super Bass", "1000,500,0,600,1300", 1),
                                    EqualizerProfileItem.create("Lite", "938,519,367,684,1077", 2),
                                    EqualizerProfileItem.create("Classical", "1000,600,-400,800,800", 2),
                                    EqualizerProfileItem.create("Dance", "1200,0,400,800,200", 3),
                                    EqualizerProfileItem.create("Folk", "600,0,0,400,-200", 4),
                                    EqualizerProfileItem.create("Heavy Metal", "800,200,1500,600,0", 5),
                                    EqualizerProfileItem.create("Hip Hop", "1000,600,0,200,600", 6),
                                    EqualizerProfileItem.create("Jazz", "800,400,-400,400,1000", 7),
                                    EqualizerProfileItem.create("Pop", "-200,400,1000,200,-400", 8),
                                    EqualizerProfileItem.create("Rock", "1000,600,-200,600,1000", 9),
                                    EqualizerProfileItem.create("Latin", "1200,400,-600,200,1400", 10),
                                    EqualizerProfileItem.create("Blues", "100,200,700,500,400", 11)
                            };

                            for (EqualizerProfileItem eq : presets) {
                                ContentValues initialValues = new ContentValues();
                                initialValues.put("name", eq.name);
                                initialValues.put("bands", eq.bands);
                                initialValues.put("sort", eq.sort);
                                // insert returns -1 on failure rather than throwing, so a failed
                                // row is skipped without logging and seeding continues with the
                                // next preset.
                                long rowID = db.insert("profiles", null, initialValues);
                                if (rowID > 0) {
                                    DebugLog.log("EqualizerContentProvider: init band " + initialValues);
                                }
                            }
                        } catch (Exception e) {
                            // The error is logged and rethrown so creation rolls back and onCreate
                            // runs again on the next open.
                            Logger.logError(e, Severity.WARNING);
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                };
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
        return dbHelper;
    }

    /**
     * Extra context is gathered only for SQLiteException. Every lookup in that block, including
     * reopening the database, can fail on its own and is swallowed by the inner catch, so the
     * final logError always runs.
     */
    private void logDbError(Exception e, String query) {
        if (e instanceof SQLiteException) {
            try {
                if (!TextUtils.isEmpty(query)) {
                    Logger.log("DB query info, " + query);
                }

                // Opens the writable database through the helper twice, once for the maximum size
                // and once for the version.
                Logger.log(
                        "DB max size is " +
                                getDatabaseHelper().getWritableDatabase().getMaximumSize() +
                                ", DB version is " +
                                getDatabaseHelper().getWritableDatabase().getVersion()
                );

                if (getContext() != null) {
                    File dbFile = getContext().getDatabasePath("equalizer.sqlite");
                    File dbDir = dbFile.getParentFile();

                    Logger.log("DB path `" + dbFile.getAbsolutePath() + "`");
                    if (dbDir != null) {
                        Logger.log("Disk free space " + DiskSpace.getAvailableBytes(dbDir) + "B, dir=" + dbDir.getAbsolutePath());
                    }
                }
            } catch (Exception ignore) {
            }
        }

        Logger.logError(e, Severity.WARNING);
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        // Every query reads the profiles table. A null or empty projection leaves the column list
        // to the builder, and a projection of {"_id","name"} becomes "_id,name".
        SqlQueryBuilder qb = new SqlQueryBuilder().from(tableName);

        if (projection != null && projection.length > 0) {
            qb.select(StringUtils.joinStrings(projection, ","));
        }

        if (sortOrder != null) {
            qb.orderBy(sortOrder);
        }

        if (selection != null) {
            qb.where(selection);
        }

        if (selectionArgs != null) {
            qb.setArgs(selectionArgs);
        }

        Cursor cursor = null;
        try {
            // Selection and arguments go to rawQuery separately, so values in selectionArgs are
            // bound to placeholders rather than spliced into the SQL text.
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(
                    qb.getSql(),
                    qb.getArgs()
            );

            // Registers the caller's URI, so anyone notifying on that URI prompts the cursor's
            // observers.
            if (getContext() != null && cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // On failure the cursor stays null, so callers must handle a null result; describe()
            // supplies the query text for the log.
            logDbError(e, qb.describe());
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * insert, delete and update write nothing and report null or zero affected rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
