package com.hv.galsarel.proto.data.upgrade;

/**
 * One database version step: the statements that bring the schema from the version before to
 * getUpgradeVersion(). DbUpgradeTask runs them.
 */
public abstract class UpgradeJob {

    public abstract int getUpgradeVersion();

    public abstract String[] getUpgradeQueries();
}
