/*
 * Schema upgrade for version 24 that adds one TEXT column, webplayer_url, to the table named by
 * StationRepository through a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade24 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 24;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("webplayer_url", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
