/*
 * Schema upgrade for version 27 that adds two TEXT columns, color_title and color_background, to
 * the table named by StationRepository.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade27 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 27;
    }

    @Override
    public String[] getUpgradeQueries() {

        String stationsTable = new StationRepository().getTableName();

        // These are two independent ADD COLUMN queries that share the table name read once above;
        // the blank line and the trailing comma add no element.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("color_title", "TEXT")
                        .build()
                        .getQueryString(),

                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("color_background", "TEXT")
                        .build()
                        .getQueryString(),
        };
    }
}
