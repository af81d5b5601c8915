/*
 * Chooses the search backend from preferences on every search and forwards the query to it,
 * keeping the current backend instance while the preferred provider is unchanged.
 */
package com.hv.galsarel.proto.search.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

public class SearchManager {
    private SearchEngine engine;
    private final Context context;
    private final Prefs prefs;

    public SearchManager(@NonNull Context context) {
        this.context = context;
        this.prefs = Prefs.getInstance(context);
    }

    private void updateEngine() {
        String engine = prefs.getSearchProvider();
        // "algolia" selects SearchEngineAlgoliaAsyncImpl; "internal" and any other value fall
        // through to InternalSearchEngine.
        switch (engine) {
            case "algolia": {
                if (!(this.engine instanceof SearchEngineAlgoliaAsyncImpl)) {
                    this.engine = new SearchEngineAlgoliaAsyncImpl(context);
                }
                break;
            }
            case "internal":
            default: {
                if (!(this.engine instanceof InternalSearchEngine)) {
                    this.engine = new InternalSearchEngine(context);
                }
            }
        }
    }

    public void search(@Nullable String query, SearchResultCallback callback) {
        // Refreshed on each call, so a preference change takes effect on the next search without
        // recreating the manager.
        updateEngine();
        engine.queryAsync(query, callback);
    }
}
