package com.hv.galsarel.proto.data.upgrade;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import reporting.CrashReporter;

/**
 * After a query failed on the schema (a missing table or column), runs the upgrade steps again,
 * so that what an interrupted upgrade left out is added; steps already applied fail and are
 * skipped.
 */
public class DbErrorFixer {

    public static void fixDbError(Exception e, SQLiteOpenHelper helper) {
        String message = e.getMessage();
        if (!(e instanceof SQLiteException) || message == null
            || !(message.contains("no such column") || message.contains("no such table"))) {
            return;
        }
        try {
            new DbUpgradeTask(18, helper.getWritableDatabase()).execute();
        } catch (Exception fixError) {
            CrashReporter.report(fixError);
        }
    }
}
