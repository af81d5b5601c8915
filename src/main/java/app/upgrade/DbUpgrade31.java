/*
 * Schema upgrade for version 31 that adds logo_small, logo_medium and logo_large TEXT columns to
 * the table named by StationRepository, then runs a literal UPDATE on the stations table.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade31 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 31;
    }

    @Override
    public String[] getUpgradeQueries() {
        // If queries run in array order, the literal UPDATE has to stay after the logo_small ADD
        // COLUMN entry, because it writes into that column. Rows with a null logo keep a null
        // logo_small.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("logo_small", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("logo_medium", "TEXT")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("logo_large", "TEXT")
                        .build()
                        .getQueryString(),
                // copy the existing logo into the new small logo column
                "UPDATE stations SET logo_small=logo"
        };
    }
}
