/*
 * Contract for search backends that deliver results asynchronously through a callback.
 */
package com.hv.galsarel.proto.search.engine;

import androidx.annotation.Nullable;

public interface SearchEngine {
    void queryAsync(@Nullable String query, @Nullable SearchResultCallback callback);
}
