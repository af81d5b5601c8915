/*
 * Binds the recommendations table to RecommendationItem rows and to the provider's recommendations
 * URI; reads and writes come from ContentTable.
 */
package app.storage;

import android.net.Uri;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(name = "recommendations", itemClass = RecommendationItem.class)
public class RecommendationsTable extends ContentTable<RecommendationItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.RECOMMENDATIONS);
    }

}
