// A stand-in for Algolia's search response (com.algolia:algoliasearch-client-kotlin), which can't be
// had here; only the fields the app reads. A hit's attributes are Gson values.
package com.algolia.client.model.search

import com.google.gson.JsonElement

class SearchResponse(val hits: List<Hit>)

class Hit(val additionalProperties: Map<String, JsonElement>? = null)
