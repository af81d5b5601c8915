/*
 * Upgrade job for version 37 that returns an empty query array and so supplies no queries.
 */
package app.upgrade;

import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public class DbUpgrade37 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 37;
    }

    @Override
    public String[] getUpgradeQueries() {
        return new String[]{};
    }
}
