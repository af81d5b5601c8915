/*
 * Schema upgrade for version 32 whose only query is the create-table statement supplied by
 * SearchHistoryTable.
 */
package app.upgrade;

import app.storage.SearchHistoryTable;

import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade32 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 32;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new SearchHistoryTable().getCreateTableString()
        };
    }
}
