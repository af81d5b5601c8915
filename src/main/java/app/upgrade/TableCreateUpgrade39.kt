/*
 * Upgrade job for schema version 39 that runs a single query, the create-table statement of
 * RecommendationsTable.
 */
package app.upgrade

import app.storage.RecommendationsTable
import com.hv.galsarel.proto.data.upgrade.UpgradeJob

class TableCreateUpgrade39 : UpgradeJob() {
    override fun getUpgradeVersion(): Int {
        return 39
    }

    override fun getUpgradeQueries(): Array<String> {
        return arrayOf(RecommendationsTable().getCreateTableString())
    }
}
