/*
 * Schema upgrade for version 20 that gives the schedulers table the same local station name and
 * logo TEXT columns that version 19 added to recent and history. It then fills them with name and
 * logo update queries keyed on the table's uri column.
 */
package app.upgrade;

import app.storage.SchedulersTable;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade20 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 20;
    }

    @Override
    public String[] getUpgradeQueries() {

        String schedulerTable = new SchedulersTable().getTableName();

        // Both ADD COLUMN entries come before the two update entries that write into those
        // columns. The trailing comma adds no element, which leaves four queries.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(schedulerTable)
                        .column("station_name_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(schedulerTable)
                        .column("station_logo_local", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationNameUpdateBuilder()
                        .updateTable(schedulerTable)
                        .columnUpdateUri("uri")
                        .columnUpdateNameLocal("station_name_local")
                        .build()
                        .getQueryString(),
                new QueryBuilder.StationLogoUpdateBuilder()
                        .updateTable(schedulerTable)
                        .columnUpdateUri("uri")
                        .columnUpdateLogoLocal("station_logo_local")
                        .build()
                        .getQueryString(),
        };
    }
}
