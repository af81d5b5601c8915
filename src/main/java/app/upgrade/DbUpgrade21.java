/*
 * Schema upgrade for version 21 whose single query is the create-table statement supplied by
 * SyncQueueDao.
 */
package app.upgrade;

import app.storage.SyncQueueDao;

import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade21 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 21;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new SyncQueueDao().getCreateTableString()
        };
    }
}
