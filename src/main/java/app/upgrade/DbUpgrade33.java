/*
 * Schema upgrade for version 33 that adds one INTEGER column, is_hq_available, to the table named
 * by StationRepository, emitted as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade33 extends UpgradeJob {

    @Override
    public int getUpgradeVersion() {
        return 33;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("is_hq_available", "INTEGER")
                        .build()
                        .getQueryString()
        };
    }
}
