/*
 * Schema upgrade for version 36 whose only query is the create-table statement supplied by
 * StartupSloganDao.
 */
package app.upgrade;

import app.storage.StartupSloganDao;

import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade36 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 36;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{
                new StartupSloganDao().getCreateTableString()
        };
    }
}
