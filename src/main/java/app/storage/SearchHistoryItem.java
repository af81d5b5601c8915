/*
 * Represents one saved search: the query text and a timestamp by which SearchHistoryTable orders
 * entries, with trimQuery stripping surrounding whitespace before lookup.
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class SearchHistoryItem extends BaseEntry {

    public static final String FIELD_SEARCH_HISTORY_QUERY = "query";
    public static final String FIELD_SEARCH_HISTORY_TIMESTAMP = "timestamp";

    @Column
    public String query;

    @Column
    public Long timestamp;

    public void trimQuery() {
        if (query != null) {
            query = query.trim();
        }
    }
}
