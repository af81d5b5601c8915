/*
 * Schema upgrade for version 22 that adds four columns to the table named by StationRepository:
 * the INTEGER columns ads_banner, ads_interstitial and browser_autoload, and the TEXT column
 * browser_url.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade22 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 22;
    }

    @Override
    public String[] getUpgradeQueries() {

        // The table name is read once and shared by all four builders.
        String stationsTable = new StationRepository().getTableName();

        // Each entry is a separate ADD COLUMN statement with one column per query; the trailing
        // comma after the last entry adds no fifth element.
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("ads_banner", "INTEGER")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("ads_interstitial", "INTEGER")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("browser_autoload", "INTEGER")
                        .build()
                        .getQueryString(),
                new QueryBuilder.AddColumnBuilder()
                        .table(stationsTable)
                        .column("browser_url", "TEXT")
                        .build()
                        .getQueryString(),
        };
    }
}
