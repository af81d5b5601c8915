/*
 * Schema upgrade for version 34 that adds one TEXT column, browser_user_agent, to the table named
 * by StationRepository, emitted as a single ADD COLUMN query.
 */
package app.upgrade;

import app.storage.StationRepository;

import com.hv.galsarel.proto.data.upgrade.QueryBuilder;
import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade34 extends UpgradeJob {

    @Override
    public int getUpgradeVersion() {
        return 34;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new QueryBuilder.AddColumnBuilder()
                        .table(new StationRepository().getTableName())
                        .column("browser_user_agent", "TEXT")
                        .build()
                        .getQueryString()
        };
    }
}
