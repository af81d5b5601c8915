/*
 * Schema upgrade for version 19 that adds local station name and logo TEXT columns to the recent
 * and history tables and a local name column to the alarms table, then fills them with update
 * queries. Each update builder is given the uri column, which DbUpgrade18 added to these same
 * tables, and the local column to fill. All five ADD COLUMN entries come before the five update
 * entries.
 */
package app.upgrade;

import com.hv.galsarel.data.HistoryTable;
import com.hv.galsarel.data.RecentTable;
import app.storage.AlarmsTable;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade19 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        // Version this job's queries belong to, one above DbUpgrade18.
        return 19;
    }

    @Override
    public String[] getUpgradeQueries() {

        // Table names come from the table classes, so these queries follow any name those classes
        // report.
        String recentTable = new RecentTable().getTableName();
        String historyTable = new HistoryTable().getTableName();
        String alarmTable = new AlarmsTable().getTableName();

        // If queries run in array order, every update entry names a column added earlier in this
        // same array. The alarms table gets only a name column and a name update, with no logo
        // column. The trailing comma after the last entry is legal Java and adds no element, so
        // the array holds ten queries.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(recentTable)
                        .column("station_name_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(historyTable)
                        .column("station_name_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(historyTable)
                        .column("station_logo_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(recentTable)
                        .column("station_logo_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(alarmTable)
                        .column("station_name_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationNameUpdateBuilder()
                        .updateTable(recentTable)
                        .columnUpdateUri("uri")
                        .columnUpdateNameLocal("station_name_local")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationNameUpdateBuilder()
                        .updateTable(historyTable)
                        .columnUpdateUri("uri")
                        .columnUpdateNameLocal("station_name_local")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationNameUpdateBuilder()
                        .updateTable(alarmTable)
                        .columnUpdateUri("uri")
                        .columnUpdateNameLocal("station_name_local")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationLogoUpdateBuilder()
                        .updateTable(recentTable)
                        .columnUpdateUri("uri")
                        .columnUpdateLogoLocal("station_logo_local")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationLogoUpdateBuilder()
                        .updateTable(historyTable)
                        .columnUpdateUri("uri")
                        .columnUpdateLogoLocal("station_logo_local")
                        .build()
                        .getQueryString(),
        };
    }
}
