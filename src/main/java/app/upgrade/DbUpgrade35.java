/*
 * Schema upgrade for version 35 that adds one TEXT column, short_name, to the table named by
 * StationRepository, emitted as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade35 extends UpgradeJob {

    @Override
    public int getUpgradeVersion() {
        return 35;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("short_name", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
