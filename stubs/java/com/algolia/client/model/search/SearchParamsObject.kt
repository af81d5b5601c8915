// A stand-in for Algolia's search parameters (com.algolia:algoliasearch-client-kotlin), which can't be
// had here; only the field the app sets.
package com.algolia.client.model.search

data class SearchParamsObject(val query: String? = null)
