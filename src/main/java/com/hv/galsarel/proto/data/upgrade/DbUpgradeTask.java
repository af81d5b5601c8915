/*
 * Walks a fixed array of upgrade jobs and skips each one whose reported version is below
 * fromVersion. It then runs every statement of the remaining jobs through execSQL, one at a time.
 * A statement that throws SQLException is logged with its version, reported, and the loop moves on
 * to the next one. DbErrorFixer calls this with 18 to replay every step.
 */
package com.hv.galsarel.proto.data.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.upgrade.DbUpgrade18;
import app.upgrade.DbUpgrade19;
import app.upgrade.DbUpgrade20;
import app.upgrade.DbUpgrade21;
import app.upgrade.DbUpgrade22;
import app.upgrade.DbUpgrade23;
import app.upgrade.DbUpgrade24;
import app.upgrade.DbUpgrade25;
import app.upgrade.DbUpgrade26;
import app.upgrade.DbUpgrade27;
import app.upgrade.DbUpgrade28;
import app.upgrade.DbUpgrade29;
import app.upgrade.DbUpgrade30;
import app.upgrade.DbUpgrade31;
import app.upgrade.DbUpgrade32;
import app.upgrade.DbUpgrade33;
import app.upgrade.DbUpgrade34;
import app.upgrade.DbUpgrade35;
import app.upgrade.DbUpgrade36;
import app.upgrade.DbUpgrade37;
import app.upgrade.DbUpgrade38;
import app.upgrade.DbUpgrade40;
import app.upgrade.TableCreateUpgrade39;
import reporting.CrashReporter;

/**
 * Runs, in version order, the statements of every upgrade step from fromVersion on, on the
 * database being upgraded (inside the open helper's transaction). Like the steps before 17 in
 * DataContentProvider, a failing statement is reported and skipped.
 */
public class DbUpgradeTask {

    private final int fromVersion;
    private final SQLiteDatabase db;

    public DbUpgradeTask(int fromVersion, SQLiteDatabase db) {
        this.fromVersion = fromVersion;
        this.db = db;
    }

    /**
     * Array position, not the reported version, decides the run order, so a new step must go in
     * its version's place. TableCreateUpgrade39 sits between 38 and 40. Fresh job objects are
     * built on each call.
     */
    private static UpgradeJob[] getJobs() {
        return new UpgradeJob[]{
            new DbUpgrade18(), new DbUpgrade19(), new DbUpgrade20(), new DbUpgrade21(),
            new DbUpgrade22(), new DbUpgrade23(), new DbUpgrade24(), new DbUpgrade25(),
            new DbUpgrade26(), new DbUpgrade27(), new DbUpgrade28(), new DbUpgrade29(),
            new DbUpgrade30(), new DbUpgrade31(), new DbUpgrade32(), new DbUpgrade33(),
            new DbUpgrade34(), new DbUpgrade35(), new DbUpgrade36(), new DbUpgrade37(),
            new DbUpgrade38(), new TableCreateUpgrade39(), new DbUpgrade40()
        };
    }

    public void execute() {
        for (UpgradeJob job : getJobs()) {
            // The bound is inclusive. With fromVersion 25, a job reporting 24 is skipped and one
            // reporting 25 runs.
            if (job.getUpgradeVersion() < fromVersion) continue;
            for (String sql : job.getUpgradeQueries()) {
                try {
                    // Statements run one by one, so those before a failing statement stay applied.
                    // Only SQLException is caught; any other exception ends the loop and reaches
                    // the caller.
                    db.execSQL(sql);
                } catch (SQLException e) {
                    // The version and SQL text are logged before the report, so the report shows
                    // which statement failed.
                    CrashReporter.log("SQL v" + job.getUpgradeVersion() + ": " + sql);
                    CrashReporter.report(e);
                }
            }
        }
    }
}
