// A stand-in for Algolia's search client (com.algolia:algoliasearch-client-kotlin), which can't be
// had here: no registry serves it and its index is not reachable. It holds only the member the app
// calls and answers every search with no hits.
package com.algolia.client.api

import com.algolia.client.model.search.SearchParamsObject
import com.algolia.client.model.search.SearchResponse

class SearchClient(appId: String, apiKey: String) {

    suspend fun searchSingleIndex(indexName: String, searchParams: SearchParamsObject? = null): SearchResponse {
        return SearchResponse(emptyList())
    }
}
