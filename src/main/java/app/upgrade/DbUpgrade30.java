/*
 * Schema upgrade for version 30 that adds one INTEGER column, preroll_timestamp, to the table
 * named by StationRepository, emitted as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade30 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 30;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("preroll_timestamp", "INTEGER")
                        .build()
                        .getQueryString()
        };
    }
}
