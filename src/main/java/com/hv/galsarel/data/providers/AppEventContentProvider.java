/*
 * Content provider over a local SQLite file with two tables: queue, a list of data rows, and
 * properties, keyed rows whose unique key index makes inserts act as upserts. A synchronized
 * getter creates the open helper lazily, and every operation shares it; schema creation and
 * upgrades happen inside that helper. Database calls are wrapped so a failure is logged with extra
 * diagnostics and returned as null, -1 or a null cursor instead of thrown. Queries are built from
 * the caller's projection, selection, arguments and sort order against the table the URI names,
 * and returned cursors are registered for change notification on that URI.
 */
package com.hv.galsarel.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.bugsnag.android.Severity;

import app.cover.StringUtils;

import logging2.Logger;

import util.log.LogHelper;

import sql.SqlQueryBuilder;

import storage.DiskSpace;

import java.io.File;

public class AppEventContentProvider extends ContentProvider {

    private final LogHelper.TagBuilder logger = LogHelper.create("AppPropertiesProvider");

    /**
     * These codes are both the UriMatcher results and the keys accepted by getContentUri.
     */
    public static final int QUEUE = 1;
    public static final int PROPERTIES = 2;

    static final Uri queueUri = Uri.parse("content://com.hv.galsarel.app_event.provider/queue");
    static final Uri propertiesUri = Uri.parse("content://com.hv.galsarel.app_event.provider/properties");

    static final UriMatcher uriMatcher;

    static {

        /*
         * Create a UriMatcher instance
         */
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.hv.galsarel.app_event.provider", "queue", QUEUE);
        uriMatcher.addURI("com.hv.galsarel.app_event.provider", "properties", PROPERTIES);
    }

    private SQLiteOpenHelper dbHelper;

    /**
     * Synchronized so concurrent first calls from different threads build a single helper. If
     * construction throws, the field stays null and callers fail inside their own try blocks. The
     * next call then tries again.
     */
    private synchronized SQLiteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            try {
                // Version 3 is the current schema. A fresh install gets both tables and the unique
                // key index in onCreate, and onUpgrade is not called for it.
                dbHelper = new SQLiteOpenHelper(getContext(), "user.sqlite", null, 3) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        try {
                            db.execSQL("CREATE TABLE IF NOT EXISTS queue (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data TEXT)");
                            db.execSQL("CREATE TABLE IF NOT EXISTS properties (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, key TEXT, data TEXT)");
                            db.execSQL("CREATE UNIQUE INDEX idx_positions_key ON properties (key)");
                        } catch (Exception exception) {
                            // Rethrown so creation rolls back and onCreate runs again on the next
                            // open.
                            Logger.logError(exception, Severity.WARNING);
                            throw new RuntimeException(exception);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // Switches on the first missing version and falls through. An upgrade from
                        // 1 therefore runs both steps, and an upgrade from 2 runs only the version
                        // 3 step. Each step logs and swallows its own error so the later step
                        // still runs.
                        switch (oldVersion + 1) {
                            case 2:  // version 2
                                try {
                                    db.execSQL("CREATE TABLE IF NOT EXISTS properties (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, key TEXT, data TEXT)");
                                } catch (Exception exception) {
                                    Logger.logError(exception, Severity.WARNING);
                                }
                            case 3:  // version 3
                                try {
                                    // Existing properties are wiped first, since duplicate keys
                                    // already stored would make creating the unique index fail.
                                    db.delete("properties", null, null);
                                    db.execSQL("CREATE UNIQUE INDEX idx_positions_key ON properties (key)");
                                } catch (Exception exception) {
                                    Logger.logError(exception, Severity.WARNING);
                                }
                        }
                    }
                };
            } catch (Exception exception) {
                Logger.logError(exception, Severity.WARNING);
            }
        }
        return dbHelper;
    }

    private static int matchCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Extra context is gathered only for SQLiteException: the query description, the database size
     * limit and version, the file path and free disk space. Errors while collecting it are ignored
     * so the original exception is still logged.
     */
    private void logDbError(Exception e, String queryData) {
        if (e instanceof SQLiteException) {
            try {
                if (!TextUtils.isEmpty(queryData)) {
                    Logger.log("DB query info, " + queryData);
                }
                Logger.log("DB max size is " + getDbHelper().getWritableDatabase().getMaximumSize() + ", DB version is " + getDbHelper().getWritableDatabase().getVersion());
                if (getContext() != null) {
                    File dbPath = getContext().getDatabasePath("user.sqlite");
                    File dbDir = dbPath.getParentFile();
                    Logger.log("DB path `" + dbPath.getAbsolutePath() + "`");
                    if (dbDir != null) {
                        Logger.log("Disk free space " + DiskSpace.getAvailableBytes(dbDir) + "B, dir=" + dbDir.getAbsolutePath());
                    }
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        Logger.logError(e, Severity.WARNING);
    }

    public static Uri getContentUri(int code) {
        switch (code) {
            case QUEUE:
                return queueUri;
            case PROPERTIES:
                return propertiesUri;
        }

        // An unknown code falls back to the queue URI rather than null.
        return queueUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the queue table supports deletion. Any other URI reports 0 rows deleted, and a
        // database error reports -1.
        switch (matchCode(uri)) {
            case QUEUE:
                try {
                    SQLiteDatabase db = getDbHelper().getWritableDatabase();
                    return db.delete("queue", selection, selectionArgs);
                } catch (Exception e) {
                    logDbError(e, "table=queue, selection=" + selection + ", selectionArgs=" + StringUtils.joinStrings(selectionArgs, ","));
                }
                return -1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        switch (matchCode(uri)) {
            case QUEUE:
                try {
                    SQLiteDatabase db = getDbHelper().getWritableDatabase();
                    rowId = db.insert("queue", null, values);
                } catch (Exception e) {
                    logDbError(e, "table=queue, uri=" + uri + ", values=" + values);
                    return null;
                }
                // SQLiteDatabase.insert returns -1 on failure without throwing, and in that case
                // the returned URI ends in -1.
                return ContentUris.withAppendedId(uri, rowId);
            case PROPERTIES:
                try {
                    SQLiteDatabase db = getDbHelper().getWritableDatabase();
                    // replace removes any existing row with the same key before inserting, because
                    // of the unique index. Rewriting a key therefore gives it a new _id rather
                    // than a duplicate row.
                    rowId = db.replace("properties", null, values);
                } catch (Exception e) {
                    logDbError(e, "table=properties, uri=" + uri + ", values=" + values);
                    return null;
                }
                return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SqlQueryBuilder builder = new SqlQueryBuilder();
        // Each clause is added only when the caller supplied it; with a null or empty projection,
        // the column list is left to the builder.
        if (projection != null && projection.length > 0) {
            builder.select(StringUtils.joinStrings(projection, ","));
        }

        if (sortOrder != null) {
            builder.orderBy(sortOrder);
        }

        if (selection != null) {
            builder.where(selection);
        }

        if (selectionArgs != null) {
            builder.setArgs(selectionArgs);
        }

        switch (matchCode(uri)) {
            case QUEUE:
                builder.from("queue");
                break;
            case PROPERTIES:
                builder.from("properties");
                break;
        }

        try {
            // Reads go through the readable database. On any exception the error is logged with
            // the builder's description, and null is returned.
            cursor = getDbHelper().getReadableDatabase().rawQuery(builder.getSql(), builder.getArgs());
            if (getContext() != null && cursor != null) {
                // Registering the request URI lets content observers of that URI be told when it
                // changes.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception exception) {
            logDbError(exception, builder.describe());
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        // Updates are not supported. The call changes nothing and reports 0 rows.
        return 0;
    }
}
