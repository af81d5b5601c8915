/*
 * Final upgrade job for version 38 whose query array is annotated NotNull and is always empty, so
 * it contributes no queries.
 */
package app.upgrade;

import org.jetbrains.annotations.NotNull;

import com.hv.galsarel.proto.data.upgrade.UpgradeJob;

public final class DbUpgrade38 extends UpgradeJob {
    @Override
    public int getUpgradeVersion() {
        return 38;
    }

    @NotNull
    @Override
    public String[] getUpgradeQueries() {
        return new String[]{};
    }
}
