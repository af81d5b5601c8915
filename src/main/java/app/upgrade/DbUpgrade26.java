/*
 * Schema upgrade for version 26 that adds one TEXT column, stream_bitrate_label, to the table
 * named by StationRepository, produced as a single ADD COLUMN query string.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade26 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 26;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("stream_bitrate_label", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
