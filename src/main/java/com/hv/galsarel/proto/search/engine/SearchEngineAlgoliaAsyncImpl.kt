/*
 * Runs a station search against the "stations" index on a background coroutine and turns the hits
 * into a list of JSON items for a result callback. queryAsync fetches the hits and maps each one
 * into a ResObject. It groups consecutive ResObjects into a ResModule, and when preferences allow
 * ads it closes the current module and inserts an ad item at configured hit positions.
 * buildStationItem and buildAdItem both go through one shared Gson that writes nulls, so every
 * item reaches the callback as a JsonObject. The nested Res classes serve as shapes for that
 * serialization.
 */
package com.hv.galsarel.proto.search.engine

import android.content.Context

import api.StringObfuscator
import app.ads.AdUnit
import app.remote2.JsonListResponse

import com.algolia.client.api.SearchClient
import com.algolia.client.model.search.SearchResponse
import com.algolia.client.model.search.SearchParamsObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.hv.galsarel.proto.prefs.Prefs

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import util.log.LogHelper

import java.util.ArrayList
import java.util.LinkedHashMap

class SearchEngineAlgoliaAsyncImpl(val ctx: Context) : SearchEngine, CoroutineScope {
    private val client: SearchClient = SearchClient(
        StringObfuscator.unHide(""),
        StringObfuscator.unHide("")
    )
    private val prefs: Prefs = Prefs.getInstance(ctx)
    private val log: LogHelper.TagBuilder = LogHelper.create("SearchEngineAlgoliaAsyncImpl")
    private var mGson: Gson? = null
    /**
     * A SupervisorJob keeps one failed launch in this scope from cancelling the other searches
     * started from it.
     */
    override val coroutineContext: CompletableJob = SupervisorJob()

    /**
     * Creates the Gson on first use and reuses it afterwards. serializeNulls makes unset fields,
     * such as label or a missing image size, appear as JSON null instead of being dropped.
     */
    private fun gson(): Gson {
        if (mGson == null) {
            mGson = GsonBuilder().serializeNulls().create()
        }
        return mGson!!
    }

    fun query(query: String?): SearchResult? {
        return null
    }

    override fun queryAsync(query: String?, presenterCallback: SearchResultCallback?) {
        // The callback is invoked from this IO-dispatcher coroutine, not from the main thread, for
        // both success and failure.
        launch(Dispatchers.IO) {
            try {
                val results: SearchResponse = withContext(Dispatchers.IO) {
                    client.searchSingleIndex("stations", SearchParamsObject(query = query))
                }

                // adBanner is the hit index before which the first ad goes, and adBannerMultiple
                // spaces the later ads. A negative position disables ads even when shouldShowAd is
                // true.
                val adBanner = prefs.getInt("ads_units_search_banner_pos", 0)
                val adBannerMultiple = prefs.getInt("ads_units_search_banner_multiple", 0)
                // Ads need three things: initialization done, a passing consent check, and the
                // enabled flag, which defaults to true when unset.
                val shouldShowAd = prefs.isAdsInitDone
                        && prefs.checkConsentStatus()
                        && prefs.getBoolean("ads_search_banner_enabled", true)

                val listResponse = JsonListResponse()
                listResponse.items = ArrayList()
                var resModule = ResModule()
                resModule.items = ArrayList()

                // index counts hits, not added objects, so a hit dropped during parsing still
                // advances the ad positions.
                var index = 0
                for (hit in results.hits) {
                    val addedItems = resModule.items?.size ?: 0

                    // The ad check runs before the current hit is added, so an ad lands in front
                    // of the hit at the matching index.
                    if (shouldShowAd && adBanner >= 0) {
                        if (index == adBanner) {
                            // Only a non-empty module is flushed, so an ad at index 0 becomes the
                            // first item with no empty station block before it.
                            if (addedItems > 0) {
                                listResponse.items.add(buildStationItem(resModule))
                            }
                            listResponse.items.add(buildAdItem())
                            resModule = ResModule()
                            resModule.items = ArrayList()
                        } else if (adBannerMultiple > 1) {
                            // With adBanner 2 and adBannerMultiple 4, moduleSize is 3. The first
                            // ad precedes hit 2, and later ones precede hits 5, 8 and 11, where
                            // offset is a multiple of 3. A multiple of 2 gives moduleSize 1 and an
                            // ad before every hit from index 2 on. A multiple of 0 or 1 allows
                            // only the first ad.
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
                        // Any read that throws drops just this hit, and the search as a whole
                        // still succeeds.
                        val properties = hit.additionalProperties
                        val resObject = ResObject()
                        resObject.name = properties?.get("name")?.asString
                        resObject.subname = properties?.get("subname")?.asString
                        resObject.uri = properties?.get("uri")?.asString
                        resObject.url = properties?.get("browser_url")?.asString
                        resObject.logo = properties?.get("logo")?.asString
                        // Only the exact string "1" marks high quality. A missing field or any
                        // other value gives false.
                        resObject.hq_available = properties?.get("high_quality")?.asString == "1"
                        val logoSmall = properties?.get("images_small")?.asString
                        val logoMedium = properties?.get("images_medium")?.asString
                        val logoLarge = properties?.get("images_large")?.asString
                        resObject.setLogoData(logoSmall, logoMedium, logoLarge)

                        val colorObject = ResColor()
                        // The object is added only inside the inner try, so a hit whose colors
                        // cannot be read is left out. A missing colors field instead gives a
                        // ResColor with null title and background.
                        val colors = properties?.get("colors")?.asJsonObject
                        try {
                            colorObject.title = colors?.get("title")?.asString
                            colorObject.background = colors?.get("background")?.asString
                            resObject.colors = colorObject
                            resModule.items?.add(resObject)
                        } catch (ignore: Exception) {
                            // ignore
                        }
                    } catch (ignore: Exception) {
                        // ignore
                    }

                    index++
                }

                // Flushes the hits after the last ad. With no hits at all, the callback still gets
                // a successful result with an empty item list.
                if (resModule.items.let { it != null && it.isNotEmpty() }) {
                    listResponse.items.add(buildStationItem(resModule))
                }

                presenterCallback?.onResult(SearchResult(listResponse, true))
            } catch (e: Exception) {
                // A failure of the search request or of a preference read ends up here and is
                // reported as a null response with the failure flag.
                presenterCallback?.onResult(SearchResult(null, false))
            }
        }
    }

    /**
     * Builds the ad entry from preference values: format, size, level usage and AdUnit tiers, each
     * with a status defaulting to 0 and a unit id. The map keeps insertion order, and the Gson
     * round trip turns the AdUnit objects into nested JSON objects.
     */
    private fun buildAdItem(): JsonObject {
        val progAds = LinkedHashMap<String, Any?>()
        progAds["format"] = prefs.adsSearchBannerFormat
        progAds["module"] = ""
        progAds["size"] = prefs.adsSearchBannerSize
        progAds["use_levels"] = prefs.getInt("ads_search_use_levels", 0)

        val adsUnitHigh = AdUnit()
        adsUnitHigh.status = prefs.getInt("ads_search_high_status", 0)
        adsUnitHigh.unit_id = prefs.getString("ads_search_high_unit_id")
        progAds["unit_high"] = adsUnitHigh

        val adsUnitMid = AdUnit()
        adsUnitMid.status = prefs.getInt("ads_search_mid_status", 0)
        adsUnitMid.unit_id = prefs.getString("ads_search_mid_unit_id")
        progAds["unit_mid"] = adsUnitMid

        val adsUnitLow = AdUnit()
        adsUnitLow.status = prefs.getInt("ads_search_low_status", 0)
        adsUnitLow.unit_id = prefs.getString("ads_search_low_unit_id")
        progAds[""] = adsUnitLow

        return gson().fromJson(
            gson().toJson(progAds),
            JsonObject::class.java
        )
    }

    /**
     * Converts a module to JSON with the keys label, module and items. Each ResObject inside
     * carries its ads flags, and its unset fields appear as JSON null.
     */
    private fun buildStationItem(module: ResModule): JsonObject {
        return gson().fromJson(
            gson().toJson(module),
            JsonObject::class.java
        )
    }

    /**
     * Serialized with every ResObject. Both flags stay true because nothing in queryAsync changes
     * them.
     */
    class ResAds {
        var banner: Boolean = true
        var interstitial: Boolean = true

        override fun toString(): String {
            return "ResAds{" +
                    "banner=" + banner +
                    ", interstitial=" + interstitial +
                    '}'
        }
    }

    class ResColor {
        var title: String? = null
        var background: String? = null

        override fun toString(): String {
            return "ResColor{" +
                    "title=" + title +
                    ", background=" + background +
                    '}'
        }
    }

    class ResImages {
        var small: ResImagesUrl? = null
        var medium: ResImagesUrl? = null
        var large: ResImagesUrl? = null

        override fun toString(): String {
            return "ResImages{" +
                    "small=" + small +
                    ", medium=" + medium +
                    ", large=" + large +
                    '}'
        }
    }

    class ResImagesUrl {
        var url: String? = null

        override fun toString(): String {
            return "ResImagesUrl{" +
                    "url=" + url +
                    '}'
        }
    }

    /**
     * One station hit as it appears in the JSON items. label is never set by queryAsync, so it
     * always serializes as null.
     */
    class ResObject {
        var name: String? = null
        var subname: String? = null
        var uri: String? = null
        var url: String? = null
        var label: String? = null
        var logo: String? = null
        var hq_available: Boolean = false
        var ads = ResAds()
        var images: ResImages? = null
        var colors: ResColor? = null

        /**
         * Always replaces images with a fresh ResImages. A null size leaves that slot null, so it
         * serializes as JSON null, while images itself is never null after this call.
         */
        fun setLogoData(small: String?, medium: String?, large: String?) {
            val images = ResImages()
            if (small != null) {
                val imageUrl = ResImagesUrl()
                imageUrl.url = small
                images.small = imageUrl
            }
            if (medium != null) {
                val imageUrl = ResImagesUrl()
                imageUrl.url = medium
                images.medium = imageUrl
            }
            if (large != null) {
                val imageUrl = ResImagesUrl()
                imageUrl.url = large
                images.large = imageUrl
            }
            this.images = images
        }

        override fun toString(): String {
            return "ResObject{" +
                    "name=" + name +
                    ", subname=" + subname +
                    ", uri=" + uri +
                    ", url=" + url +
                    ", hq_available=" + hq_available +
                    ", images=" + images +
                    ", colors=" + colors +
                    '}'
        }
    }

    /**
     * A run of station hits between ads. items starts null, so queryAsync assigns an ArrayList
     * right after each construction and before any add.
     */
    class ResModule {
        var label: String? = null
        /**
         * Default tag written into the module field of every station block.
         */
        var module: String = "stations"
        var items: ArrayList<Any>? = null

        override fun toString(): String {
            return "ResModule{" +
                    "label=" + label +
                    ", module=" + module +
                    ", items=" + items +
                    '}'
        }
    }
}
