/*
 * Schema upgrade for version 40 that adds one TEXT column, stream_url_label, to the table named by
 * StationRepository, emitted as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade40 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 40;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("stream_url_label", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
