package com.hv.galsarel.proto.search.engine

import app.remote2.JsonListResponse
import com.algolia.client.model.search.SearchResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SearchEngineAlgoliaAsyncImpl : ISearchEngine {

    override suspend fun queryAsync(query: String?, presenterCallback: SearchCallback?) {
        try {
            // The network query runs on the IO dispatcher; any failure there or below reports a
            // failed result from the outer catch.
            val results: SearchResponse = withContext(Dispatchers.IO) { searchAlgolia(query) }

            val adBanner = prefs.getInt("ads_units_search_banner_pos", 0)
            val adBannerMultiple = prefs.getInt("ads_units_search_banner_multiple", 0)
            val shouldShowAd = prefs.isAdsAllowed
                    && prefs.isConsentGiven
                    && prefs.getBoolean("ads_search_banner_enabled", true)

            val listResponse = JsonListResponse()
            listResponse.items = ArrayList()
            var resModule = ResModule()
            resModule.items = ArrayList()

            var index = 0
            for (hit in results.hits) {
                val addedItems = resModule.items?.size ?: 0

                // A negative position turns ads off. With the default of 0, the first ad goes
                // before the first hit.
                if (shouldShowAd && adBanner >= 0) {
                    if (index == adBanner) {
                        if (addedItems > 0) {
                            // Stations gathered so far are flushed as their own module before the
                            // ad, so no empty module is added.
                            listResponse.items.add(buildStationItem(resModule))
                        }
                        listResponse.items.add(buildAdItem())
                        resModule = ResModule()
                        resModule.items = ArrayList()
                    } else if (adBannerMultiple > 1) {
                        val offset = (index - adBanner)
                        val moduleSize = adBannerMultiple - 1
                        if (index >= adBanner + moduleSize && offset % moduleSize == 0) {
                            if (resModule.items!!.size > 0) {
                                listResponse.items.add(buildStationItem(resModule))
                            }
                            listResponse.items.add(buildAdItem())
                            resModule = ResModule()
                            resModule.items = ArrayList()
                        }
                    }
                }

                try {
                    val address = hit.additionalProperties
                    val resObject = ResObject()
                    resObject.name = address?.get("name")?.jsonPrimitive?.content
                    resObject.subname = address?.get("subname")?.jsonPrimitive?.content
                    resObject.uri = address?.get("uri")?.jsonPrimitive?.content
                    resObject.url = address?.get("browser_url")?.jsonPrimitive?.content
                    resObject.logo = address?.get("logo")?.jsonPrimitive?.content
                    // Only the exact string "1" counts as high quality.
                    resObject.hq_available = address?.get("high_quality")?.jsonPrimitive?.content == "1"
                    val logoSmall = address?.get("images_small")?.jsonPrimitive?.content
                    val logoMedium = address?.get("images_medium")?.jsonPrimitive?.content
                    val logoLarge = address?.get("images_large")?.jsonPrimitive?.content
                    resObject.setLogoData(logoSmall, logoMedium, logoLarge)

                    val colorObject = ResColor()
                    val colors = address?.get("colors")?.jsonObject
                    try {
                        colorObject.title = colors?.get("title")?.jsonPrimitive?.content
                        colorObject.background = colors?.get("background")?.jsonPrimitive?.content
                        resObject.colors = colorObject
                        resModule.items?.add(resObject)
                    } catch (ignore: Exception) {
                        // ignore
                    }
                } catch (ignore: Exception) {
                    // ignore
                }

                // This counts every hit, including skipped ones, so ad positions follow hit order
                // rather than how many stations were added.
                index++
            }

            // The last stations after the final ad still need their own module.
            if (resModule.items.let { it != null && it.isNotEmpty() }) {
                listResponse.items.add(buildStationItem(resModule))
            }

            presenterCallback?.onResult(SearchResult(listResponse, true))
        } catch (e: Exception) {
            presenterCallback?.onResult(SearchResult(null, false))
        }
    }
}
