/*
 * Schema upgrade for version 25 that adds an INTEGER stream_type column to the table named by
 * StationRepository.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade25 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 25;
    }

    @Override
    public String[] getUpgradeQueries() {
        // DEFAULT 0 travels inside the type string passed to column, unlike the bare types the
        // other upgrades pass.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("stream_type", "INTEGER DEFAULT 0")
                        .build()
                        .getQueryString()
        };
    }
}
