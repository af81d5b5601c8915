// A stand-in for Algolia's search client (com.algolia:algoliasearch-client-kotlin), which can't be
// had here: no registry serves it and Algolia's hosts are not reachable. It holds only the member the
// app calls and sends the query as Algolia's REST API takes it (POST 1/indexes/INDEX/query) to the
// index that stands in for Algolia's: the stand-in API server, at the app's API root (the system
// property galsarel.api.root). Without that root no index is reachable and the search fails.
package com.algolia.client.api

import com.algolia.client.model.search.Hit
import com.algolia.client.model.search.SearchParamsObject
import com.algolia.client.model.search.SearchResponse
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class SearchClient(private val appId: String, private val apiKey: String) {

    suspend fun searchSingleIndex(indexName: String, searchParams: SearchParamsObject? = null): SearchResponse {
        val root = System.getProperty("galsarel.api.root") ?: throw IOException("No Algolia index is reachable")
        val url = URL(root + "1/indexes/" + URLEncoder.encode(indexName, "UTF-8") + "/query")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("X-Algolia-Application-Id", appId)
            connection.setRequestProperty("X-Algolia-API-Key", apiKey)
            connection.outputStream.use { it.write(Gson().toJson(searchParams ?: SearchParamsObject()).toByteArray()) }
            if (connection.responseCode != 200) throw IOException("Algolia answered " + connection.responseCode)
            val body = connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
            return SearchResponse(body.getAsJsonArray("hits").map { hit ->
                Hit(hit.asJsonObject.entrySet().associate { it.key to it.value })
            })
        } finally {
            connection.disconnect()
        }
    }
}
