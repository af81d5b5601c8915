/*
 * Schema upgrade for version 28 that adds two INTEGER columns, start_timestamp and
 * start_timestamp_copy, to the table named by AlarmsTable.
 */
package app.upgrade;

import app.storage.AlarmsTable;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade28 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 28;
    }

    @Override
    public String[] getUpgradeQueries() {
        // A fresh AlarmsTable is created for each entry only to read its name, and neither ADD
        // COLUMN query refers to the other's column.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new AlarmsTable().getTableName())
                        .column("start_timestamp", "INTEGER")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(new AlarmsTable().getTableName())
                        .column("start_timestamp_copy", "INTEGER")
                        .build()
                        .getQueryString()
        };
    }
}
