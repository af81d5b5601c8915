/*
 * Schema upgrade for version 18 that adds a TEXT uri column to the stations, alarms, history,
 * recent and schedulers tables and creates an index on each new column. Table names are read from
 * each table class's getTableName instead of being written out, so the queries follow whatever
 * names those classes report. Each SQL string comes from a QueryBuilder builder chain that ends in
 * build and getQueryString.
 */
package app.upgrade;

import app.storage.AlarmsTable;
import app.storage.StationRepository;
import com.hv.galsarel.data.HistoryTable;
import com.hv.galsarel.data.RecentTable;
import app.storage.SchedulersTable;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade18 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        // Version number this job's queries belong to; each upgrade class in this package returns
        // its own distinct number.
        return 18;
    }

    @Override
    public String[] getUpgradeQueries() {

        // Fresh table objects are created only to read their names; nothing else is taken from
        // them.
        String stationsTable = new StationRepository().getTableName();
        String alarmsTable = new AlarmsTable().getTableName();
        String historyTable = new HistoryTable().getTableName();
        String recentTable = new RecentTable().getTableName();
        String schedulersTable = new SchedulersTable().getTableName();

        // Each table's ADD COLUMN entry sits directly before its CREATE INDEX entry, so if the
        // queries run in array order the uri column already exists when its index is built. The
        // array holds ten statements, two per table.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("uri", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.CreateIndexBuilder()
                        .table(stationsTable)
                        .column("uri")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(alarmsTable)
                        .column("uri", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.CreateIndexBuilder()
                        .table(alarmsTable)
                        .column("uri")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(historyTable)
                        .column("uri", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.CreateIndexBuilder()
                        .table(historyTable)
                        .column("uri")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(recentTable)
                        .column("uri", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.CreateIndexBuilder()
                        .table(recentTable)
                        .column("uri")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(schedulersTable)
                        .column("uri", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.CreateIndexBuilder()
                        .table(schedulersTable)
                        .column("uri")
                        .build()
                        .getQueryString()
        };
    }
}
