/*
 * Schema upgrade for version 23 that adds one TEXT column, stream_format, to the table named by
 * StationRepository, built as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade23 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 23;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("stream_format", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
