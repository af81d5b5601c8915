/*
 * Serves the app's local SQLite database, data.sqlite, through a content provider. URIs under the
 * provider authority are matched to codes by uriMatcher, and getTableFromUri turns a code into the
 * table object whose name insert, query, update and delete use before they send change
 * notifications. Query joins alarms, schedulers, history and recent rows to the stations table by
 * uri; for the schedulers list, history and recent it copies the rows into an in-memory cursor and
 * adds month or day header rows for the first two. The call method exposes station work, each in
 * its own transaction: looking up or inserting a station, toggling the position that the recent
 * query reports as isFav, syncing the ordered station list, and moving rows from numeric station
 * ids to uris. One SQLiteOpenHelper, created lazily by the synchronized getDb, is shared by every
 * path; insert and update stay silent while a transaction is open, so applyBatch sends their
 * notifications after commit.
 */
package com.hv.galsarel.data.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bugsnag.android.Severity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.upgrade.DbErrorFixer;
import com.hv.galsarel.proto.data.upgrade.DbUpgradeTask;

import app.storage.AlarmsTable;
import com.hv.galsarel.data.FavSongsTable;
import com.hv.galsarel.data.HistoryItem;
import com.hv.galsarel.data.HistoryTable;
import com.hv.galsarel.data.RecentItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.RecommendationsTable;
import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.storage.SearchHistoryTable;
import app.storage.StartupSloganDao;
import app.storage.Station;
import app.storage.StationRepository;
import app.storage.SyncQueueDao;

import app.remote2.PlaylistResponse.PlaylistItem;
import json.StationsUpgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import com.hv.galsarel.proto.prefs.Prefs;
import app.cover.StringUtils;
import logging2.Logger;
import sql.SqlQueryBuilder;
import storage.DiskSpace;

/**
 * ContentProvider callbacks may run on several binder threads at once. The only mutable shared
 * state is dbHelper, guarded by getDb; the table objects are final and used here for table names
 * and for create or index SQL.
 */
public class DataContentProvider extends ContentProvider {

    //IMPORTANT
    //UPGRADE CURRENT_DB_VERSION
    //ALTER SQL IN onUpgrade for current upgrade

    private final int CURRENT_DB_VERSION = 38;

    /**
     * Authority used both in every content URI below and in each uriMatcher entry, so the two stay
     * in step. It must also equal the authority the provider is registered under in the manifest.
     */
    public static final String PROVIDER_NAME = "com.hv.galsarel.data.provider";

    //all stations
    public static final int STATIONS = 1;

    //single station with id
    static final int STATIONS_ID = 2;

    //alarms
    public static final int ALARMS = 9;
    //single alarm
    static final int ALARMS_ID = 10;

    //history
    public static final int HISTORY = 17;
    //single history item
    static final int HISTORY_ID = 18;

    //schedulers
    public static final int SCHEDULERS = 21;
    /**
     * Has no table of its own. getTableFromUri returns null for it, so insert, update and delete
     * on this URI throw, while query builds a month-grouped view of the schedulers table instead.
     * Writes through the schedulers URI notify this one.
     */
    public static final int SCHEDULERS_LIST = 22;

    public static final int FAV_SONGS = 23;

    /**
     * RECENT and RECENT_NO_UPDATE both read and write the recent table. They differ in MIME type
     * and in which URI an update or delete notifies.
     */
    public static final int RECENT = 24;
    public static final int SYNC_QUEUE = 25;
    public static final int SEARCH_HISTORY = 26;
    public static final int RECENT_NO_UPDATE = 27;
    public static final int STARTUP_SLOGAN = 28;
    public static final int RECOMMENDATIONS = 29;

    /**
     * Stations URI. getContentUri falls back to it for any code it does not know, and an id
     * appended to it narrows update and delete to one row.
     */
    static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/stations");
    static final Uri CONTENT_URI_ALARMS = Uri.parse("content://" + PROVIDER_NAME + "/alarms");
    static final Uri CONTENT_URI_HISTORY = Uri.parse("content://" + PROVIDER_NAME + "/history");
    static final Uri CONTENT_URI_SCHEDULERS = Uri.parse("content://" + PROVIDER_NAME + "/schedulers");
    static final Uri CONTENT_URI_SCHEDULERS_LIST = Uri.parse("content://" + PROVIDER_NAME + "/schedulers_list");
    static final Uri CONTENT_URI_FAV_SONGS = Uri.parse("content://" + PROVIDER_NAME + "/fav_songs");
    static final Uri CONTENT_URI_RECENT = Uri.parse("content://" + PROVIDER_NAME + "/recent");
    static final Uri CONTENT_URI_RECENT_NO_UPDATE = Uri.parse("content://" + PROVIDER_NAME + "/recent_no_update");
    static final Uri CONTENT_URI_SYNC_QUEUE = Uri.parse("content://" + PROVIDER_NAME + "/sync_queue");
    static final Uri CONTENT_URI_SEARCH_HISTORY = Uri.parse("content://" + PROVIDER_NAME + "/search_history");
    static final Uri CONTENT_URI_STARTUP_SLOGAN = Uri.parse("content://" + PROVIDER_NAME + "/startup_slogan");
    static final Uri CONTENT_URI_RECOMMENDATIONS = Uri.parse("content://" + PROVIDER_NAME + "/recommendations");
    static final Uri CONTENT_URI_QUEUE = Uri.parse("content://" + PROVIDER_NAME + "/queue");

    /**
     * Static, so it is shared by all instances and threads. The shown code fills it only in the
     * static block and only reads it afterwards.
     */
    static final UriMatcher uriMatcher;

    static {
        // Unregistered paths match NO_MATCH (-1), for which getTableFromUri returns null. Insert,
        // update, delete, the generic query branch and getType then throw
        // IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "stations", STATIONS);
        // An id-suffixed stations uri maps to the same code as the whole table. Delete and update
        // add the appended id to their selection.
        uriMatcher.addURI(PROVIDER_NAME, "stations/#", STATIONS);

        uriMatcher.addURI(PROVIDER_NAME, "alarms", ALARMS);
        // alarms/# and history/# get codes of their own, but getTableFromUri maps neither to a
        // table, so insert, query, update and delete on them throw. getType answers alarms/# with
        // an item type and throws for history/#.
        uriMatcher.addURI(PROVIDER_NAME, "alarms/#", ALARMS_ID);

        uriMatcher.addURI(PROVIDER_NAME, "history", HISTORY);
        uriMatcher.addURI(PROVIDER_NAME, "history/#", HISTORY_ID);

        uriMatcher.addURI(PROVIDER_NAME, "schedulers", SCHEDULERS);
        uriMatcher.addURI(PROVIDER_NAME, "schedulers_list", SCHEDULERS_LIST);

        uriMatcher.addURI(PROVIDER_NAME, "fav_songs", FAV_SONGS);
        uriMatcher.addURI(PROVIDER_NAME, "recent", RECENT);
        uriMatcher.addURI(PROVIDER_NAME, "recent_no_update", RECENT_NO_UPDATE);
        uriMatcher.addURI(PROVIDER_NAME, "sync_queue", SYNC_QUEUE);
        uriMatcher.addURI(PROVIDER_NAME, "search_history", SEARCH_HISTORY);
        uriMatcher.addURI(PROVIDER_NAME, "startup_slogan", STARTUP_SLOGAN);
        uriMatcher.addURI(PROVIDER_NAME, "recommendations", RECOMMENDATIONS);
    }

    /**
     * Created on first use by getDb under the instance lock and never replaced, so all callers
     * share one helper and the SQLiteDatabase it hands out.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * One schema object per table, used by onCreate, onUpgrade and getTableFromUri alike. The
     * helper methods that work on station ids name their tables with string literals instead, so a
     * renamed table has to be changed in both places.
     */
    private final StationRepository TABLE_STATIONS = new StationRepository();
    private final AlarmsTable TABLE_ALARMS = new AlarmsTable();
    private final HistoryTable TABLE_HISTORY = new HistoryTable();
    private final SchedulersTable TABLE_SCHEDULERS = new SchedulersTable();

    private final FavSongsTable TABLE_FAV_SONGS = new FavSongsTable();
    private final RecentTable TABLE_RECENT = new RecentTable();
    private final SyncQueueDao TABLE_SYNC_QUEUE = new SyncQueueDao();
    private final SearchHistoryTable TABLE_SEARCH_HISTORY = new SearchHistoryTable();
    private final StartupSloganDao TABLE_STARTUP_SLOGAN = new StartupSloganDao();
    private final RecommendationsTable TABLE_RECOMMENDATIONS = new RecommendationsTable();

    /**
     * Maps the public codes to their URIs. Codes without a case, such as ALARMS_ID or any unknown
     * number, fall back to the stations URI, so getContentUri(10) returns the same URI as
     * getContentUri(STATIONS).
     */
    public static Uri getContentUri(int type) {
        switch (type) {
            case STATIONS:
                return CONTENT_URI;
            case ALARMS:
                return CONTENT_URI_ALARMS;
            case HISTORY:
                return CONTENT_URI_HISTORY;
            case SCHEDULERS:
                return CONTENT_URI_SCHEDULERS;
            case SCHEDULERS_LIST:
                return CONTENT_URI_SCHEDULERS_LIST;
            case FAV_SONGS:
                return CONTENT_URI_FAV_SONGS;
            case RECENT:
                return CONTENT_URI_RECENT;
            case SYNC_QUEUE:
                return CONTENT_URI_SYNC_QUEUE;
            case SEARCH_HISTORY:
                return CONTENT_URI_SEARCH_HISTORY;
            case RECENT_NO_UPDATE:
                return CONTENT_URI_RECENT_NO_UPDATE;
            case STARTUP_SLOGAN:
                return CONTENT_URI_STARTUP_SLOGAN;
            case RECOMMENDATIONS:
                return CONTENT_URI_RECOMMENDATIONS;
        }
        return CONTENT_URI;
    }

    /**
     * Constructing the helper does not open the file; the schema callbacks below run on the first
     * getWritableDatabase or getReadableDatabase call. The method is synchronized and returns the
     * stored helper once it is set, so concurrent first calls cannot create two helpers. A
     * constructor failure is logged and then turned into a RuntimeException, so callers never
     * receive null.
     */
    private synchronized SQLiteOpenHelper getDb() {
        if (dbHelper != null) return dbHelper;

        try {
            // The file name is repeated in onDbError, which logs the database path, so the two
            // strings must change together.
            dbHelper = new SQLiteOpenHelper(getContext(), "data.sqlite", null, CURRENT_DB_VERSION) {
                // Runs only for a new file with stored version 0. It creates every table at its
                // current schema, so none of the onUpgrade steps run on a fresh install.
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(TABLE_STATIONS.getCreateTableString());
                    db.execSQL(TABLE_ALARMS.getCreateTableString());
                    db.execSQL(TABLE_SCHEDULERS.getCreateTableString());
                    db.execSQL(TABLE_HISTORY.getCreateTableString());
                    db.execSQL(TABLE_FAV_SONGS.getCreateTableString());
                    db.execSQL(TABLE_RECENT.getCreateTableString());
                    db.execSQL(TABLE_SYNC_QUEUE.getCreateTableString());
                    db.execSQL(TABLE_SEARCH_HISTORY.getCreateTableString());
                    db.execSQL(TABLE_STARTUP_SLOGAN.getCreateTableString());
                    db.execSQL(TABLE_RECOMMENDATIONS.getCreateTableString());

                    // Seven tables may define an index; search history and startup slogan are
                    // not among them. execSQL runs one statement, so each index is run on its own.
                    List<String> index = new ArrayList<>();
                    // Index statements are gathered first and run only after all ten tables exist,
                    // so an index may refer to any table created above.
                    index.addAll(TABLE_STATIONS.getCreateTableIndexStrings());
                    index.addAll(TABLE_ALARMS.getCreateTableIndexStrings());
                    index.addAll(TABLE_SCHEDULERS.getCreateTableIndexStrings());
                    index.addAll(TABLE_HISTORY.getCreateTableIndexStrings());
                    index.addAll(TABLE_FAV_SONGS.getCreateTableIndexStrings());
                    index.addAll(TABLE_RECENT.getCreateTableIndexStrings());
                    index.addAll(TABLE_SYNC_QUEUE.getCreateTableIndexStrings());

                    for (String sql : index) {
                        db.execSQL(sql);
                    }
                }

                // Receives the stored version and CURRENT_DB_VERSION and runs inside the helper's
                // own open transaction. An exception escaping here would make opening the database
                // fail, so each step catches and logs its own SQLException and the remaining steps
                // still run.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    String sql;
                    if (newVersion > oldVersion) {
                        // every step falls through to the later ones, the rest is done by the upgrade task
                        switch (oldVersion + 1) {
                            // The switch starts at the first version the file lacks, and every
                            // case falls through. A file at version 14 enters at case 15, adds
                            // web_url and keep_screen_on, then reaches default with
                            // DbUpgradeTask(15, db). A file at version 20 has no matching case and
                            // goes straight to DbUpgradeTask(21, db). A step whose column already
                            // exists fails with a duplicate column error, which is only logged.
                            case 2:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN logo TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v2: " + sql);
                                    Logger.logError(e);
                                }
                            case 3:
                                // SQLite writes the default into every existing row when it adds a
                                // column, so all stations present before this step read covers =
                                // 0.
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN covers INTEGER DEFAULT 0";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v3: " + sql);
                                    Logger.logError(e);
                                }
                            case 4:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN label TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v4: " + sql);
                                    Logger.logError(e);
                                }
                            case 5:
                                // The three alarm columns share one try. If the first ALTER fails,
                                // the other two are not attempted, and all three statements are
                                // logged whichever one failed.
                                String sql1 = "ALTER TABLE " + TABLE_ALARMS.getTableName() + " ADD COLUMN time_play INTEGER";
                                String sql2 = "ALTER TABLE " + TABLE_ALARMS.getTableName() + " ADD COLUMN display_name TEXT";
                                String sql3 = "ALTER TABLE " + TABLE_ALARMS.getTableName() + " ADD COLUMN play_volume INTEGER";
                                try {
                                    db.execSQL(sql1);
                                    db.execSQL(sql2);
                                    db.execSQL(sql3);
                                } catch (SQLException e) {
                                    Logger.log("SQL v5-1: " + sql1);
                                    Logger.log("SQL v5-2: " + sql2);
                                    Logger.log("SQL v5-3: " + sql3);
                                    Logger.logError(e);
                                }
                            case 6:
                                // Creates the schedulers table from SchedulersTable's current
                                // create statement. The index strings that onCreate also runs are
                                // not run in this step.
                                sql = TABLE_SCHEDULERS.getCreateTableString();
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v6: " + sql);
                                    Logger.logError(e);
                                }
                            case 7:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN stream_bitrate TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v7: " + sql);
                                    Logger.logError(e);
                                }
                            case 8:
                                // IF EXISTS turns the drop into a no-op on files that never had
                                // this table, so that case does not reach the catch.
                                sql = "DROP TABLE IF EXISTS recordings";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v8: " + sql);
                                    Logger.logError(e);
                                }
                            case 9:
                                sql = "DROP TABLE IF EXISTS categories";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v9: " + sql);
                                    Logger.logError(e);
                                }
                            case 10:
                                // Same pattern as version 6: the table is created from
                                // FavSongsTable's current statement, and its index strings are not
                                // run in this step.
                                sql = TABLE_FAV_SONGS.getCreateTableString();
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v10: " + sql);
                                    Logger.logError(e);
                                }
                            case 11:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN web_slug TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v11: " + sql);
                                    Logger.logError(e);
                                }
                            case 12:
                                sql = "ALTER TABLE " + TABLE_ALARMS.getTableName() + " ADD COLUMN play_volume_increment INTEGER";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v12: " + sql);
                                    Logger.logError(e);
                                }
                            case 13:
                                sql = TABLE_RECENT.getCreateTableString();
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v13: " + sql);
                                    Logger.logError(e);
                                }
                            case 14:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN description TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v14: " + sql);
                                    Logger.logError(e);
                                }
                            case 15:
                                sql = "ALTER TABLE " + TABLE_STATIONS.getTableName() + " ADD COLUMN web_url TEXT";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v15: " + sql);
                                    Logger.logError(e);
                                }
                            case 16:
                                // DEFAULT 1 means every alarm that existed before this step keeps
                                // the screen on until it is changed.
                                sql = "ALTER TABLE " + TABLE_ALARMS.getTableName() + " ADD COLUMN keep_screen_on INTEGER DEFAULT 1";
                                try {
                                    db.execSQL(sql);
                                } catch (SQLException e) {
                                    Logger.log("SQL v16: " + sql);
                                    Logger.logError(e);
                                }
                            default:
                                // Reached both by falling through from version 16 and directly for
                                // any start above 16. DbUpgradeTask receives oldVersion + 1, the
                                // first version the file lacked, together with the database handle
                                // of the running upgrade.
                                new DbUpgradeTask(oldVersion + 1, db).execute();
                                break;
                        }
                    }
                }

                // An empty override replaces SQLiteOpenHelper's default, which throws on a
                // downgrade. A file written with a higher version is therefore opened without any
                // change to its tables.
                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        } catch (Exception e) {
            // Any exception from building the helper is logged as a warning. The null check below
            // then turns it into the RuntimeException that callers see.
            Logger.logError(e, Severity.WARNING);
        }

        if (dbHelper == null) {
            throw new RuntimeException("No database object created");
        }

        return dbHelper;
    }

    /**
     * Collects every distinct value, as text, of the id column of stations that have a position,
     * and of the station_id column of schedulers, alarms, recent and history rows that still have
     * no uri. The list goes back to the caller of call("getStationsIdToUpgrade"), which later
     * sends ids to drop or to map to uris through call("upgradeStations"). Any exception ends
     * collection and returns what was gathered so far, possibly an empty list.
     */
    private ArrayList<String> getStationsIdToUpgrade() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            SQLiteDatabase db = getDb().getWritableDatabase();
            getStationsIdToUpgradeFromTable(ids, db, "stations", "id", "position IS NOT NULL AND position IS NOT NULL AND id IS NOT NULL");
            getStationsIdToUpgradeFromTable(ids, db, "schedulers", "station_id", "uri IS NULL AND station_id IS NOT NULL");
            getStationsIdToUpgradeFromTable(ids, db, "alarms", "station_id", "uri IS NULL AND station_id IS NOT NULL");
            getStationsIdToUpgradeFromTable(ids, db, "recent", "station_id", "uri IS NULL AND station_id IS NOT NULL");
            getStationsIdToUpgradeFromTable(ids, db, "history", "station_id", "uri IS NULL AND station_id IS NOT NULL");
        } catch (Exception ignored) {
        }

        return ids;
    }

    private void getStationsIdToUpgradeFromTable(ArrayList<String> ids, SQLiteDatabase db, String tableName, String fieldId, String where) {
        Cursor cursor;
        if (isColumnExists(tableName, fieldId, db)) {
            cursor = db.rawQuery("SELECT " + fieldId + " FROM " + tableName + " WHERE " + where, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(0);
                        if (!ids.contains(id)) {
                            ids.add(id);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns the schema object for a matched URI, or null for codes without a table:
     * SCHEDULERS_LIST, ALARMS_ID, HISTORY_ID, STATIONS_ID and NO_MATCH. Insert, update and delete
     * treat null as an unsupported URI; query handles SCHEDULERS_LIST before it checks for null.
     */
    private ContentTable<?> getTableFromUri(Uri uri) {
        ContentTable<?> table = null;

        switch (uriMatcher.match(uri)) {
            case STATIONS:
                table = TABLE_STATIONS;
                break;
            case ALARMS:
                table = TABLE_ALARMS;
                break;
            case HISTORY:
                table = TABLE_HISTORY;
                break;
            case SCHEDULERS:
                table = TABLE_SCHEDULERS;
                break;
            case FAV_SONGS:
                table = TABLE_FAV_SONGS;
                break;
            case RECENT:
            case RECENT_NO_UPDATE:
                table = TABLE_RECENT;
                break;
            case SYNC_QUEUE:
                table = TABLE_SYNC_QUEUE;
                break;
            case SEARCH_HISTORY:
                table = TABLE_SEARCH_HISTORY;
                break;
            case STARTUP_SLOGAN:
                table = TABLE_STARTUP_SLOGAN;
                break;
            case RECOMMENDATIONS:
                table = TABLE_RECOMMENDATIONS;
                break;
        }

        return table;
    }

    private boolean isColumnExists(String table, String columnToCheck, SQLiteDatabase db) {
        Cursor cursor;
        boolean isExist = false;

        if (table != null && columnToCheck != null) {
            try {
                cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndexOrThrow("name");
                        do {
                            if (cursor.getString(nameIndex).equals(columnToCheck)) {
                                isExist = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }

        return isExist;
    }

    /**
     * For an SQLiteException it first logs the query description, the database's maximum size and
     * version, its file path and the free space in its directory. Every exception is then reported
     * as a warning. The extra lookups call getDb again and may throw themselves; that is caught,
     * so the original error is still reported at the end.
     */
    private void onDbError(Exception e, String queryInfo) {
        if (e instanceof SQLiteException) {
            try {
                if (!TextUtils.isEmpty(queryInfo)) {
                    String msg = "DB query info, " + queryInfo;
                    Logger.log(msg);
                }

                String msg = "DB max size is " + getDb().getWritableDatabase().getMaximumSize()
                        + ", DB version is " + getDb().getWritableDatabase().getVersion();
                Logger.log(msg);

                if (getContext() != null) {
                    File file = getContext().getDatabasePath("data.sqlite");
                    File fileDir = file.getParentFile();

                    msg = "DB path `" + file.getAbsolutePath() + "`";
                    Logger.log(msg);

                    if (fileDir != null) {
                        msg = "Disk free space " + DiskSpace.getAvailableBytes(fileDir) + "B" + ", dir=" + fileDir.getAbsolutePath();
                        Logger.log(msg);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        Logger.logError(e, Severity.WARNING);
    }

    /**
     * Moves rows from numeric station ids to uris in one transaction. Rows whose id is in
     * deleteArray are removed from all five tables, each id from upgradeArray has its uri written
     * and its id column cleared, and finally stations without a uri are deleted. Each upgradeArray
     * entry is a JSON object decoded into StationsUpgrade.StationIdUri, which gives an id and a
     * uri. Returns true only when the transaction was marked successful; any exception rolls
     * everything back and returns false.
     */
    private boolean upgradeStations(ArrayList<String> deleteArray, ArrayList<String> upgradeArray) {
        boolean result = false;
        boolean hasIdColumn = false;

        LinkedHashMap<Long, String> idArray = new LinkedHashMap<>();

        SQLiteDatabase db = getDb().getWritableDatabase();
        db.beginTransaction();

        try {
            // Without the id column none of the id work can run, so only the uri-less cleanup
            // below takes place.
            hasIdColumn = isColumnExists("stations", "id", db);
            if (hasIdColumn) {
                if (deleteArray != null && deleteArray.size() > 0) {
                    // The ids are joined with "," as separator: ["4", "9"] becomes "4,9", and the
                    // deletes then read station_id IN (4,9).
                    String deleteIds = StringUtils.joinStrings(deleteArray.toArray(new String[0]), ",");
                    upgradeDeleteStationsInTable("stations", "id", db, deleteIds);
                    upgradeDeleteStationsInTable("alarms", "station_id", db, deleteIds);
                    upgradeDeleteStationsInTable("schedulers", "station_id", db, deleteIds);
                    upgradeDeleteStationsInTable("recent", "station_id", db, deleteIds);
                    upgradeDeleteStationsInTable("history", "station_id", db, deleteIds);
                }

                if (upgradeArray != null && upgradeArray.size() > 0) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    for (String res : upgradeArray) {
                        // The entries are decoded into an insertion-ordered map, so the updates
                        // run in list order. A repeated id keeps the uri of its last entry.
                        StationsUpgrade.StationIdUri item = gson.fromJson(res, StationsUpgrade.StationIdUri.class);
                        idArray.put(item.id, item.uri);
                    }

                    // Each table is matched on its own id column, so clearing the id in one table
                    // does not affect the match in the next, and the order of these five calls
                    // does not change the outcome.
                    upgradeStationsInTable("stations", "id", "uri", db, idArray);
                    upgradeStationsInTable("alarms", "station_id", "uri", db, idArray);
                    upgradeStationsInTable("schedulers", "station_id", "uri", db, idArray);
                    upgradeStationsInTable("recent", "station_id", "uri", db, idArray);
                    upgradeStationsInTable("history", "station_id", "uri", db, idArray);
                }
            }

            // Runs whether or not the id column exists. It deletes every station still lacking a
            // uri, including ids that were neither deleted nor mapped above, inside the same
            // transaction.
            db.delete("stations", "uri IS NULL", null);
            db.setTransactionSuccessful();

            result = true;
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
        }

        // The saved preference is migrated only after a commit. If last_play_id is 42 and 42 was
        // mapped, last_play_uri gets that uri and last_play_id is reset to 0, so a later run
        // leaves the preference alone.
        if (result && hasIdColumn && idArray.size() > 0) {
            try {
                Prefs prefs = Prefs.getInstance(getContext());
                long lastPlayId = prefs.getLong("last_play_id", 0L);
                if (lastPlayId > 0 && idArray.containsKey(lastPlayId)) {
                    String uri = idArray.get(lastPlayId);
                    prefs.putString("last_play_uri", uri);
                    prefs.putLong("last_play_id", 0L);
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Issues one UPDATE per mapped id with the id bound as an argument, setting fieldId to NULL
     * and fieldUri to the new uri. For example, id 42 runs station_id=? with "42". A failing id is
     * skipped and the loop continues with the next one.
     */
    private void upgradeStationsInTable(String tableName, String fieldId, String fieldUri, SQLiteDatabase db, LinkedHashMap<Long, String> idArray) {
        ContentValues contentValues;
        Iterator<Long> iterator = idArray.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                Long id = iterator.next();
                contentValues = new ContentValues();
                contentValues.putNull(fieldId);
                contentValues.put(fieldUri, idArray.get(id));
                db.update(tableName, contentValues, fieldId + "=?", new String[]{id.toString()});
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * deleteIds is written straight into the IN list, so it must already be a comma-separated list
     * of SQL values.
     */
    private void upgradeDeleteStationsInTable(String tableName, String fieldId, SQLiteDatabase db, String deleteIds) {
        db.delete(tableName, fieldId + " IN (" + deleteIds + ")", null);
    }

    /**
     * Only for stations/# is the id added to the caller's selection with AND. stations/7 with
     * "position IS NOT NULL" gives (position IS NOT NULL) AND (_id=7), and a null selection gives
     * just _id=7. Every other URI returns selection unchanged. Update and delete use this, but
     * insert and query do not, so a stations/# query returns every row that matches selection.
     */
    private String stationIdSelection(Uri uri, String selection) {
        if (uriMatcher.match(uri) == STATIONS && uri.getPathSegments().size() > 1) {
            return DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
        }
        return selection;
    }

    /**
     * Returns true without touching the database. getDb opens it on the first operation, so schema
     * errors surface there.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * All operations run in one transaction. Because insert and update see an open transaction,
     * they send no change notifications during a batch, while delete still does. On
     * OperationApplicationException the work is rolled back and the exception reaches the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The operations run through this provider's own insert, update, delete or query on the
        // same SQLiteDatabase, so the inTransaction check in insert and update sees the batch.
        int numOperations = operations.size();
        ContentProviderResult[] results = new ContentProviderResult[numOperations];
        int i = 0;

        SQLiteDatabase db = getDb().getWritableDatabase();
        boolean committed = false;
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // Each result is stored before the next operation runs, so an operation with a
                // back reference can read the results of earlier ones from the array.
                results[i] = operation.apply(this, results, i + 1);
                i++;
            }
            db.setTransactionSuccessful();
            committed = true;
        } finally {
            // Without setTransactionSuccessful, which is reached only when every operation
            // returned, endTransaction rolls back. This holds for any exception, not only
            // OperationApplicationException.
            db.endTransaction();
        }

        // After commit, one notification is sent per distinct operation URI, so three inserts into
        // the alarms URI give one notifyChange for it. The row URIs and the extra URIs that insert
        // and update would notify, such as history or the schedulers list, are not sent here.
        if (committed && getContext() != null) {
            HashSet<Uri> notified = new HashSet<>();
            for (ContentProviderOperation operation : operations) {
                if (notified.add(operation.getUri())) {
                    getContext().getContentResolver().notifyChange(operation.getUri(), null);
                }
            }
        }

        return results;
    }

    /**
     * Looks a station up by uri inside a transaction. If it is found, the stored row is returned;
     * with upgrade set, the row is first overwritten with the given station's values and returned
     * as re-read. If it is not found, the station is inserted and returned with its new _id. A
     * null uri, a failing open or a failing insert returns null, and no change notification is
     * sent.
     */
    public Station assertStation(Station station, boolean upgrade) {
        Station newStation = null;

        if (station.uri != null) {
            SQLiteDatabase db;
            try {
                // A failure to open the database or start the transaction is reported as null
                // rather than thrown.
                db = getDb().getWritableDatabase();
                db.beginTransaction();
            } catch (Exception e) {
                return null;
            }

            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_STATIONS.getTableName(), null, "uri=?", new String[]{station.uri}, null, null, null);
                if (cursor.moveToFirst()) {
                    newStation = BaseEntry.fromCursor(cursor, Station.class);
                    if (newStation != null) {
                        if (upgrade) {
                            station.uri = newStation.uri;
                            db.update(TABLE_STATIONS.getTableName(), station.toContentValues(true, false), "uri=?", new String[]{station.uri});
                            // Re-reading returns the row as stored, including columns the incoming
                            // station did not set. If the row cannot be converted, the incoming
                            // station is returned instead.
                            Cursor updatedCursor = db.query(TABLE_STATIONS.getTableName(), null, "uri=?", new String[]{station.uri}, null, null, null);
                            if (updatedCursor != null) {
                                if (updatedCursor.moveToFirst()) {
                                    newStation = BaseEntry.fromCursor(updatedCursor, Station.class);
                                    if (newStation == null) {
                                        newStation = station;
                                    }
                                }
                                updatedCursor.close();
                            }
                        }
                    } else {
                        newStation = null;
                    }
                } else {
                    //Not found
                    long id = db.insert(TABLE_STATIONS.getTableName(), null, station.toContentValues(true, false));
                    // insert returns -1 when the row could not be written, so a failed insert
                    // leaves the result null.
                    if (id > 0) {
                        station._id = id;
                        newStation = station;
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }

        return newStation;
    }

    /**
     * Rewrites the ordered station list in one transaction. Every position is cleared, then the
     * items get positions 1, 2, 3 and so on in list order, each either updating the row with its
     * uri or inserting a new one. Stations missing from the list keep their rows but lose their
     * position. Returns a Bundle with success true, or null when the database cannot be opened or
     * a statement throws, in which case all changes are rolled back.
     */
    public Bundle syncStations(List<PlaylistItem> stations) {
        Bundle result = null;
        SQLiteDatabase db;
        try {
            db = getDb().getWritableDatabase();
            db.beginTransaction();
        } catch (Exception ignored) {
            return null;
        }

        boolean success = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.putNull("position");
            // A non-null position is what the recent query reports as isFav = 1 and what
            // changeFavStatus toggles, so clearing every position first leaves only the stations
            // in the new list with one.
            db.update(TABLE_STATIONS.getTableName(), contentValues, "position IS NOT NULL", null);

            long position = 1;

            for (PlaylistItem station : stations) {
                contentValues = station.toStationContentValues();
                contentValues.put("position", position);
                position++;
                // update returns the number of matched rows, so 0 means the uri is new and the row
                // is inserted. A uri listed twice is updated twice and keeps the later number:
                // listed at places 1 and 3, it ends with position 3.
                if (db.update(TABLE_STATIONS.getTableName(), contentValues, "uri=?", new String[]{station.uri}) == 0) {
                    db.insert(TABLE_STATIONS.getTableName(), null, contentValues);
                }
            }

            result = new Bundle();
            result.putBoolean("success", true);

            db.setTransactionSuccessful();
            success = true;
        } catch (Exception ignored) {
        } finally {
            try {
                db.endTransaction();
                // listeners are notified only when the sync went through
                if (success && getContext() != null) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI, null);
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Dispatches on the method name, and an unknown name returns null. Each case returns its data
     * in a Bundle; syncStations is the only case that sends a change notification.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        switch (method) {
            // extras hold the station fields read by BaseEntry.fromBundle plus the override flag,
            // which selects the overwrite path. The result bundle holds the stored or inserted
            // station, and the result is null when the station could not be read or stored.
            case "assertStation":
                if (extras != null) {
                    Station station = BaseEntry.fromBundle(extras, Station.class);
                    boolean upgrade = extras.getBoolean("override", false);
                    if (station != null) {
                        station = assertStation(station, upgrade);
                        if (station != null) {
                            bundle = new Bundle();
                            station.saveToBundle(bundle);
                        }
                    }
                }
                break;
            // Always returns a bundle. The list under the same key is empty when nothing was found
            // or the lookup failed.
            case "getStationsIdToUpgrade":
                bundle = new Bundle();
                bundle.putStringArrayList("getStationsIdToUpgrade", getStationsIdToUpgrade());
                break;
            // The flag starts as true, so a call without extras reports success without doing
            // anything; otherwise the flag holds upgradeStations' result. toDelete holds ids, and
            // toUpgrade holds JSON id and uri pairs.
            case "upgradeStations":
                bundle = new Bundle();
                bundle.putBoolean("upgradeStations", true);
                if (extras != null) {
                    try {
                        boolean completed = upgradeStations(extras.getStringArrayList("toDelete"), extras.getStringArrayList("toUpgrade"));
                        bundle.putBoolean("upgradeStations", completed);
                    } catch (Exception e) {
                        Logger.logError(e, Severity.WARNING);
                    }
                }
                break;
            // Toggles the position of the station whose uri is arg, in one transaction. A station
            // with a position loses it, and one without gets one more than the highest position in
            // the table. If no row has that uri and extras describe a station, that station is
            // inserted with the next position. The row is then read back into the returned bundle,
            // which stays empty when nothing was found or a step failed before anything was saved.
            case "changeFavStatus":
                bundle = new Bundle();
                SQLiteDatabase db = getDb().getWritableDatabase();
                db.beginTransaction();
                try {
                    // MAX ignores NULL, so with positions 1, 2 and 5 the station gets 6. When no
                    // station has a position, MAX gives NULL, NULL + 1 is NULL, and IFNULL turns
                    // it into 1.
                    SQLiteStatement statement = db.compileStatement("UPDATE stations SET position = CASE WHEN position IS NULL THEN IFNULL((SELECT MAX(position) + 1 FROM stations), 1) ELSE NULL END WHERE uri=?");
                    statement.bindString(1, arg);
                    int updatedRows = statement.executeUpdateDelete();

                    if (updatedRows == 0 && extras != null) {
                        Station station = BaseEntry.fromBundle(extras, Station.class);
                        if (station != null) {
                            // name and uri are bound with bindString, which rejects null, so such
                            // a station ends in the catch and the transaction is rolled back. The
                            // other fields are optional and are bound as NULL when absent.
                            SQLiteStatement statementInsert = db.compileStatement("INSERT INTO stations (name, uri, logo_small, logo_medium, logo_large, color_title, color_background, position, subname, is_hq_available) VALUES (?, ?, ?, ?, ?, ?, ?, IFNULL((SELECT MAX(position) + 1 FROM stations), 1), ?, ?)");
                            statementInsert.bindString(1, station.name);
                            statementInsert.bindString(2, station.uri);

                            if (station.logo_small != null) {
                                statementInsert.bindString(3, station.logo_small);
                            } else {
                                statementInsert.bindNull(3);
                            }

                            if (station.logo_medium != null) {
                                statementInsert.bindString(4, station.logo_medium);
                            } else {
                                statementInsert.bindNull(4);
                            }

                            if (station.logo_large != null) {
                                statementInsert.bindString(5, station.logo_large);
                            } else {
                                statementInsert.bindNull(5);
                            }

                            if (station.color_title != null) {
                                statementInsert.bindString(6, station.color_title);
                            } else {
                                statementInsert.bindNull(6);
                            }

                            if (station.color_background != null) {
                                statementInsert.bindString(7, station.color_background);
                            } else {
                                statementInsert.bindNull(7);
                            }

                            if (station.subname != null) {
                                statementInsert.bindString(8, station.subname);
                            } else {
                                statementInsert.bindNull(8);
                            }

                            if (station.is_hq_available != null) {
                                statementInsert.bindLong(9, station.is_hq_available.intValue());
                            } else {
                                statementInsert.bindNull(9);
                            }

                            // executeInsert returns the new row id, or -1 when nothing was
                            // inserted. The station goes into the bundle either way, before the
                            // read-back below.
                            station._id = statementInsert.executeInsert();
                            station.saveToBundle(bundle);
                        }
                    }

                    // Reads the row back by uri so the bundle reflects the stored position after
                    // the update or insert.
                    Cursor cursor = db.rawQuery("SELECT * FROM stations WHERE uri=?", new String[]{arg});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            Station station = BaseEntry.fromCursor(cursor, Station.class);
                            if (station != null) {
                                station.saveToBundle(bundle);
                            }
                        }
                        cursor.close();
                    }

                    db.setTransactionSuccessful();
                } catch (Exception ignore) {
                } finally {
                    db.endTransaction();
                }
                break;
            case "syncStations":
                if (extras != null) {
                    // Each entry is one JSON-encoded PlaylistItem. A missing list returns null
                    // without touching the database.
                    ArrayList<String> stations = extras.getStringArrayList("stations");
                    ArrayList<PlaylistItem> stationArray = new ArrayList<>();

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    if (stations != null) {
                        // Items are decoded in list order, and syncStations assigns positions in
                        // that order.
                        for (String res : stations) {
                            stationArray.add(gson.fromJson(res, PlaylistItem.class));
                        }
                        bundle = syncStations(stationArray);
                    }
                }
                break;
        }

        return bundle;
    }

    /**
     * MIME types for matched codes. Any other code, including HISTORY_ID and NO_MATCH, throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                return "vnd.android.cursor.dir/vnd.belritra.radio.station";
            case STATIONS_ID:
                return "vnd.android.cursor.item/vnd.belritra.radio.stations";
            case ALARMS:
                return "vnd.android.cursor.dir/vnd.belritra.radio.alarms";
            case ALARMS_ID:
                return "vnd.android.cursor.item/vnd.belritra.radio.alarms";
            case SCHEDULERS:
                return "vnd.android.cursor.dir/vnd.belritra.radio.schedulers";
            case SCHEDULERS_LIST:
                return "vnd.android.cursor.dir/vnd.belritra.radio.schedulers_list";
            case HISTORY:
                return "vnd.android.cursor.dir/vnd.belritra.radio.history";
            case FAV_SONGS:
                return "vnd.android.cursor.dir/vnd.belritra.radio.fav_songs";
            case RECENT:
                return "vnd.android.cursor.dir/vnd.belritra.radio.recent";
            case SYNC_QUEUE:
                return "vnd.android.cursor.dir/vnd.belritra.radio.sync_queue";
            case SEARCH_HISTORY:
                return "vnd.android.cursor.dir/vnd.belritra.radio.search_history";
            case RECENT_NO_UPDATE:
                return "vnd.android.cursor.dir/vnd.belritra.radio.recent_no_update";
            case STARTUP_SLOGAN:
                return "vnd.android.cursor.dir/vnd.belritra.radio.startup_slogan";
            case RECOMMENDATIONS:
                return "vnd.android.cursor.dir/vnd.belritra.radio.recommendations";
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    /**
     * Inserts values into the matched table and returns the URI with the new row id appended;
     * SQLiteDatabase.insert returns -1 on failure, giving a URI ending in -1. Notifications are
     * skipped while a transaction is open, which is how applyBatch defers them. Otherwise both the
     * row URI and the table URI are notified, except that scheduler inserts notify the schedulers
     * list instead of the table URI. Station inserts also notify history, whose query takes
     * station names and logos from the stations table.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentTable<?> table = getTableFromUri(uri);
        if (table == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        SQLiteDatabase database = getDb().getWritableDatabase();
        boolean inTransaction = database.inTransaction();

        Uri itemUri;
        long rowID = database.insert(table.getTableName(), null, values);
        itemUri = ContentUris.withAppendedId(uri, rowID);

        if (!inTransaction) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(itemUri, null);
            }
            if (uriMatcher.match(uri) == SCHEDULERS_LIST || uriMatcher.match(uri) == SCHEDULERS) {
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI_SCHEDULERS_LIST, null);
                }
            } else {
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    if (uriMatcher.match(uri) == STATIONS) {
                        getContext().getContentResolver().notifyChange(CONTENT_URI_HISTORY, null);
                    }
                }
            }
        }

        return itemUri;
    }

    /**
     * Alarms, the schedulers list, history and recent are handled specially, and every other URI
     * generically. Alarms get a stations join and return a SQLite cursor. The schedulers list,
     * history and recent are read through a join and copied into a MatrixCursor with sequential
     * _id values and the real row id in real_id; the first two also get header rows. projection is
     * used only by the generic branch. On failure, the alarms and generic branches return null;
     * the MatrixCursor branches return an empty or partly filled cursor, or null when the first
     * row cannot be converted.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        ContentTable<?> table = getTableFromUri(uri);

        if (uriMatcher.match(uri) == ALARMS) {
            SqlQueryBuilder builder = new SqlQueryBuilder().from(TABLE_ALARMS.getTableName());

            // The LEFT join keeps alarms whose station row is gone. station_name then falls back
            // to the alarm's own station_name_local, while logo and colours are NULL.
            builder.select(
                    TABLE_ALARMS.getTableName() + ".*" + ", " +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".name, station_name_local) AS station_name" + ", " +
                            TABLE_STATIONS.getTableName() + ".logo_small AS station_logo" + ", " +
                            TABLE_STATIONS.getTableName() + ".color_background AS station_color_background" + ", " +
                            TABLE_STATIONS.getTableName() + ".color_title AS station_color_title"
            );

            builder.join(TABLE_STATIONS.getTableName(), TABLE_ALARMS.getTableName() + ".uri=" + TABLE_STATIONS.getTableName() + ".uri", SqlQueryBuilder.JoinType.LEFT);

            if (sortOrder != null) {
                builder.orderBy(sortOrder);
            }
            if (selection != null) {
                builder.where(selection);
            }
            if (selectionArgs != null) {
                builder.setArgs(selectionArgs);
            }

            try {
                cursor = getDb().getReadableDatabase().rawQuery(builder.getSql(), builder.getArgs());
                if (getContext() != null && cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } catch (Exception e) {
                onDbError(e, builder.describe());
                DbErrorFixer.fixDbError(e, getDb());
            }
            return cursor;
        } else if (table == null && uriMatcher.match(uri) == SCHEDULERS_LIST) {
            // Header rows have isSection "1" and only _id and start set. Item rows have isSection
            // "0" and the scheduler's own id in real_id.
            MatrixCursor cursorReal = new MatrixCursor(new String[]{
                    "_id",
                    "station_name",
                    "station_logo",
                    "display_name",
                    "start",
                    "stop",
                    "remind_before",
                    "isSection",
                    "real_id",
                    "auto_play",
                    "status",
                    "uri",
                    "station_logo_local"
            });
            // One _id counter serves header and item rows alike, so ids run 1, 2, 3 without gaps
            // across both kinds.
            long key = 1;

            SqlQueryBuilder builder = new SqlQueryBuilder().from(TABLE_SCHEDULERS.getTableName());

            builder.select(
                    TABLE_SCHEDULERS.getTableName() + ".*" + ", " +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".name, station_name_local) AS station_name" + "," +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".logo_small, station_logo_local) AS station_logo"
            );

            // LEFT join, so a scheduler whose station row is gone keeps its locally stored name
            // and logo through the IFNULL fallbacks.
            builder.join(TABLE_STATIONS.getTableName(), TABLE_SCHEDULERS.getTableName() + ".uri=" + TABLE_STATIONS.getTableName() + ".uri", SqlQueryBuilder.JoinType.LEFT);

            if (selection != null) {
                builder.where(selection);
            }
            if (selectionArgs != null) {
                builder.setArgs(selectionArgs);
            }

            if (sortOrder != null) {
                builder.orderBy(sortOrder);
            }

            try {
                SQLiteDatabase db = getDb().getReadableDatabase();
                cursor = db.rawQuery(builder.getSql(), builder.getArgs());

                try {
                    // The first row is read twice: once here to create the first header and set
                    // the reference month, and again in the first pass of the loop below.
                    if (cursor.moveToFirst()) {
                        SchedulerItem item = BaseEntry.fromCursor(cursor, SchedulerItem.class);
                        if (item != null) {
                            Calendar calendar_prev = Calendar.getInstance();
                            Calendar calendar_item = Calendar.getInstance();
                            calendar_prev.setTime(new Date(item.start));

                            // The first header takes the first item's start, so it is labelled
                            // with that item's month.
                            cursorReal.addRow(new Object[]{key, null, null, null, item.start, null, null, "1", null, null, null, null, null});
                            key++;

                            do {
                                item = BaseEntry.fromCursor(cursor, SchedulerItem.class);
                                if (item != null) {
                                    calendar_item.setTime(new Date(item.start));

                                    // A header is added whenever the month or year differs from
                                    // the previous item, in the device's default time zone. With
                                    // two schedulers in one month and one in the next, sorted by
                                    // start, the rows are header 1, items 2 and 3, header 4, item
                                    // 5. The grouping depends on sortOrder ordering by start;
                                    // unsorted rows produce repeated headers for the same month.
                                    if (calendar_item.get(Calendar.MONTH) != calendar_prev.get(Calendar.MONTH) || calendar_item.get(Calendar.YEAR) != calendar_prev.get(Calendar.YEAR)) {
                                        cursorReal.addRow(new Object[]{key, null, null, null, item.start, null, null, "1", null, null, null, null, null});
                                        key++;
                                    }

                                    cursorReal.addRow(new Object[]{
                                            key,
                                            item.station_name,
                                            item.station_logo,
                                            item.display_name,
                                            item.start,
                                            item.stop,
                                            item.remind_before,
                                            "0",
                                            item._id,
                                            item.auto_play,
                                            item.status,
                                            item.uri,
                                            item.station_logo_local
                                    });
                                    key++;

                                    // The reference moves on to each item, so every header
                                    // compares an item with its neighbour, not with the first row.
                                    calendar_prev.setTime(calendar_item.getTime());
                                }
                            } while (cursor.moveToNext());
                        } else {
                            // the first row could not be read
                            return null;
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // A conversion error stops the filling but keeps the rows already added. The
                    // finally closes the source cursor on every path, including the early return
                    // of null.
                    cursor.close();
                }
            } catch (Exception e) {
                // A failing rawQuery is logged, and an empty MatrixCursor is still returned, so
                // this path does not give null.
                onDbError(e, builder.describe());
            }

            if (getContext() != null) {
                cursorReal.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursorReal;
        } else if (uriMatcher.match(uri) == HISTORY) {
            // This works like the schedulers list, but a new header starts whenever the date
            // changes. Header rows carry play_date and a real_id of "0".
            MatrixCursor cursorReal = new MatrixCursor(new String[]{
                    "_id",
                    "isSection",
                    "song_author",
                    "song_title",
                    "play_date",
                    "station_name",
                    "real_id",
                    "title_raw",
                    "uri",
                    "station_logo_local"
            });
            // Same counter scheme as the schedulers list, so a header and its items never share an
            // _id.
            long key = 1;

            SqlQueryBuilder builder = new SqlQueryBuilder().from(TABLE_HISTORY.getTableName());
            if (sortOrder != null) {
                builder.orderBy(sortOrder);
            }
            // The where clause is applied whenever a selection is given.
            if (selection != null) {
                builder.where(selection);
            }
            if (selectionArgs != null) {
                builder.setArgs(selectionArgs);
            }

            builder.select(
                    TABLE_HISTORY.getTableName() + ".*" + ", " +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".name, station_name_local) AS station_name" + "," +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".logo_small, station_logo_local) AS station_logo_local"
            );

            // LEFT join, so history rows whose station is gone keep the locally stored name and
            // logo through the IFNULL fallbacks.
            builder.join(TABLE_STATIONS.getTableName(), TABLE_HISTORY.getTableName() + ".uri=" + TABLE_STATIONS.getTableName() + ".uri", SqlQueryBuilder.JoinType.LEFT);

            try {
                SQLiteDatabase db = getDb().getReadableDatabase();
                cursor = db.rawQuery(builder.getSql(), builder.getArgs());

                try {
                    if (cursor.moveToFirst()) {
                        HistoryItem item = BaseEntry.fromCursor(cursor, HistoryItem.class);
                        if (item != null) {
                            Calendar calendar_prev = Calendar.getInstance();
                            Calendar calendar_item = Calendar.getInstance();
                            calendar_prev.setTime(new Date(item.play_date));

                            cursorReal.addRow(new Object[]{key, "1", null, null, item.play_date, null, "0", null, null, null});
                            key++;

                            do {
                                item = BaseEntry.fromCursor(cursor, HistoryItem.class);
                                if (item != null) {
                                    calendar_item.setTime(new Date(item.play_date));

                                    // DAY_OF_YEAR repeats every year, so the year is compared too:
                                    // day 60 of one year and day 60 of the next get separate
                                    // headers. Days follow the device's default time zone, so two
                                    // plays ten minutes apart around local midnight fall under two
                                    // headers.
                                    if (calendar_item.get(Calendar.DAY_OF_YEAR) != calendar_prev.get(Calendar.DAY_OF_YEAR) || calendar_item.get(Calendar.YEAR) != calendar_prev.get(Calendar.YEAR)) {
                                        cursorReal.addRow(new Object[]{key, "1", null, null, item.play_date, null, "0", null, null, null});
                                        key++;
                                    }

                                    cursorReal.addRow(new Object[]{
                                            key,
                                            "0",
                                            item.song_author,
                                            item.song_title,
                                            item.play_date,
                                            item.station_name,
                                            item._id,
                                            item.title_raw,
                                            item.uri,
                                            item.station_logo_local
                                    });
                                    key++;

                                    calendar_prev.setTime(calendar_item.getTime());
                                }
                            } while (cursor.moveToNext());
                        } else {
                            // the first row could not be read
                            return null;
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                onDbError(e, builder.describe());
            }

            if (getContext() != null) {
                cursorReal.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursorReal;
        } else if (uriMatcher.match(uri) == RECENT || uriMatcher.match(uri) == RECENT_NO_UPDATE) {
            MatrixCursor cursorReal = new MatrixCursor(new String[]{
                    "_id",
                    "isSection",
                    "play_date",
                    "station_name",
                    "real_id",
                    "station_logo",
                    "isFav",
                    "uri",
                    "web_player_url",
                    "browser_url",
                    "browser_user_agent",
                    "stream_bitrate_label",
                    "subname",
                    "short_name"
            });
            long key = 1;

            SqlQueryBuilder builder = new SqlQueryBuilder().from(TABLE_RECENT.getTableName());
            if (sortOrder != null) {
                builder.orderBy(sortOrder);
            }
            if (selection != null) {
                builder.where(selection);
            }
            if (selectionArgs != null) {
                builder.setArgs(selectionArgs);
            }

            // isFav is 1 when the matching station has a position. It is 0 when the station has
            // none or when, through the LEFT join, no station row matches the uri.
            builder.select(
                    TABLE_RECENT.getTableName() + ".*" + ", " +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".name, station_name_local) AS station_name" + ", " +
                            "IFNULL (" + TABLE_STATIONS.getTableName() + ".logo_small, station_logo_local) AS station_logo" + ", " +
                            "CASE WHEN " + TABLE_STATIONS.getTableName() + ".position IS NULL THEN 0 ELSE 1 END AS isFav" + ", " +
                            TABLE_STATIONS.getTableName() + ".webplayer_url AS web_player_url" + ", " +
                            TABLE_STATIONS.getTableName() + ".browser_url AS browser_url" + ", " +
                            TABLE_STATIONS.getTableName() + ".browser_user_agent AS browser_user_agent" + ", " +
                            TABLE_STATIONS.getTableName() + ".stream_bitrate_label AS stream_bitrate_label" + ", " +
                            TABLE_STATIONS.getTableName() + ".subname AS subname" + ", " +
                            TABLE_STATIONS.getTableName() + ".short_name AS short_name"
            );

            builder.join(TABLE_STATIONS.getTableName(), TABLE_RECENT.getTableName() + ".uri=" + TABLE_STATIONS.getTableName() + ".uri", SqlQueryBuilder.JoinType.LEFT);

            try {
                SQLiteDatabase db = getDb().getReadableDatabase();
                cursor = db.rawQuery(builder.getSql(), builder.getArgs());

                try {
                    if (cursor.moveToFirst()) {
                        RecentItem item = BaseEntry.fromCursor(cursor, RecentItem.class);
                        if (item != null) {
                            Calendar calendar_prev = Calendar.getInstance();
                            Calendar calendar_item = Calendar.getInstance();
                            calendar_prev.setTime(new Date(item.play_date));

                            do {
                                item = BaseEntry.fromCursor(cursor, RecentItem.class);
                                if (item != null) {
                                    calendar_item.setTime(new Date(item.play_date));

                                    // key is increased before each row is added, so the first
                                    // recent row gets _id 2 and the later ones follow one by one.
                                    key++;
                                    cursorReal.addRow(new Object[]{
                                            key,
                                            "0",
                                            item.play_date,
                                            item.station_name,
                                            item._id,
                                            item.station_logo,
                                            item.isFav,
                                            item.uri,
                                            item.web_player_url,
                                            item.browser_url,
                                            item.browser_user_agent,
                                            item.stream_bitrate_label,
                                            item.subname,
                                            item.short_name
                                    });

                                    calendar_prev.setTime(calendar_item.getTime());
                                }
                            } while (cursor.moveToNext());
                        } else {
                            // the first row could not be read
                            return null;
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                onDbError(e, builder.describe());
            }

            if (getContext() != null) {
                cursorReal.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursorReal;
        } else {
            // Reached by stations and stations/#, schedulers, fav songs, sync queue, search
            // history, startup slogan and recommendations. Anything unmatched throws here.
            if (table == null) {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            SqlQueryBuilder builder = new SqlQueryBuilder().from(table.getTableName());

            // The projection columns are joined with commas into the select list. Without a
            // projection, the builder's own default select list is used.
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

            try {
                // Errors are logged through onDbError, and null is returned.
                cursor = getDb().getReadableDatabase().rawQuery(builder.getSql(), builder.getArgs());
                if (getContext() != null && cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } catch (Exception e) {
                onDbError(e, builder.describe());
            }

            return cursor;
        }
    }

    /**
     * Deletes from the matched table, with the id of a stations/# URI added to selection; as with
     * SQLiteDatabase.delete, a null selection deletes every row of the table. Notifications are
     * sent even inside applyBatch's transaction. Deletes through the schedulers URI notify both
     * scheduler URIs, recent deletes notify nothing, and other deletes notify the URI used. Errors
     * are logged with the URI, selection and arguments, and 0 is returned.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentTable<?> table = getTableFromUri(uri);
        if (table == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int rows = 0;

        try {
            rows = getDb().getWritableDatabase().delete(table.getTableName(), stationIdSelection(uri, selection), selectionArgs);

            if (getContext() != null) {
                ContentResolver resolver = getContext().getContentResolver();

                int match = uriMatcher.match(uri);
                if (match == SCHEDULERS_LIST || match == SCHEDULERS) {
                    resolver.notifyChange(CONTENT_URI_SCHEDULERS_LIST, null);
                    resolver.notifyChange(CONTENT_URI_SCHEDULERS, null);
                } else if (match != RECENT) {
                    resolver.notifyChange(uri, null);
                }
            }
        } catch (Exception e) {
            onDbError(e,
                    "uri=" + uri
                            + ", selection=" + selection
                            + ", selectionArgs=" + StringUtils.joinStrings(selectionArgs, ",")
            );
        }

        return rows;
    }

    /**
     * Updates the matched table, with the id of a stations/# URI added to selection, and returns
     * the changed row count, or 0 after a logged error. No notification is sent while a
     * transaction is open.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentTable<?> table = getTableFromUri(uri);
        if (table == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int rowCount = 0;

        try {
            String source = null;
            // For recent, source is a marker and not a column, so it is removed from values before
            // the update. It only decides below whether observers are told.
            if (uriMatcher.match(uri) == RECENT) {
                source = values.getAsString("source");
                values.remove("source");
            }

            SQLiteDatabase database = getDb().getWritableDatabase();
            boolean inTransaction = database.inTransaction();

            if (values == null) return 0;
            rowCount = database.update(table.getTableName(), values, stationIdSelection(uri, selection), selectionArgs);

            if (!inTransaction) {
                // A stations update whose values include name notifies only the schedulers list,
                // whose query shows station names. Values {name} on the stations URI therefore
                // notify the schedulers list, while values {position} notify the stations URI and
                // history.
                if (uriMatcher.match(uri) == SCHEDULERS_LIST || uriMatcher.match(uri) == SCHEDULERS || (table instanceof StationRepository && values.containsKey("name"))) {
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(CONTENT_URI_SCHEDULERS_LIST, null);
                    }
                } else {
                    if (getContext() != null) {
                        // Recent updates notify only when a row changed and source is neither
                        // stories_favorites nor stories_explore. With source stories_explore and
                        // two changed rows nothing is sent; with no source and two changed rows
                        // the recent URI is notified. RECENT_NO_UPDATE goes through the first
                        // branch and notifies its own URI.
                        if (uriMatcher.match(uri) != RECENT) {
                            getContext().getContentResolver().notifyChange(uri, null);
                        } else if (rowCount > 0
                                && uriMatcher.match(uri) != RECENT_NO_UPDATE
                                && !"stories_favorites".equals(source)
                                && !"stories_explore".equals(source)
                        ) {
                            getContext().getContentResolver().notifyChange(uri, null);
                        }
                        if (uriMatcher.match(uri) == STATIONS) {
                            getContext().getContentResolver().notifyChange(CONTENT_URI_HISTORY, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            onDbError(e,
                    "uri=" + uri
                            + ", values=" + values
                            + ", selection=" + selection
                            + ", selectionArgs=" + StringUtils.joinStrings(selectionArgs, ",")
            );
        }
        return rowCount;
    }
}
