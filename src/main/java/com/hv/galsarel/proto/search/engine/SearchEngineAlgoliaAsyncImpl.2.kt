package com.hv.galsarel.proto.search.engine

import android.content.Context

import app.ads.AdUnit
import app.cover.StringUtils

import com.algolia.client.api.SearchClient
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
        StringUtils.unHide("", 4),
        StringUtils.unHide("", 4)
    )
    private val prefs: Prefs = Prefs.getInstance(ctx)
    private val log: LogHelper.TagBuilder = LogHelper.create("SearchEngineAlgoliaAsyncImpl")
    private var mGson: Gson? = null
    override val coroutineContext: CompletableJob = SupervisorJob()

    private fun gson(): Gson {
        if (mGson == null) {
            mGson = GsonBuilder().serializeNulls().create()
        }
        return mGson!!
    }

    override fun query(query: String?): SearchResult? {
        return null
    }

    override fun queryAsync(query: String?, callback: SearchResultCallback?) {
        launch(Dispatchers.IO) {
            callback ?: return@launch
            try {
                val adItem = buildAdItem()
                val searchResponse = withContext(Dispatchers.IO) {
                    client.searchSingleIndex("stations", SearchParamsObject(query = query))
                }
                val items = ArrayList<JsonObject>()
                items.add(adItem)
                val hits = searchResponse.hits
                if (hits != null) {
                    for (hit in hits) {
                        if (hit == null) {
                            continue
                        }
                        val item = JsonObject()
                        val properties = hit.additionalProperties
                        if (properties != null) {
                            for ((key, value) in properties) {
                                try {
                                    item.add(key, gson().fromJson(value.toString(), JsonElement::class.java))
                                } catch (th: Throwable) {
                                    //ignore
                                }
                            }
                        }
                        items.add(item)
                    }
                }
                val root = JsonObject()
                root.add("stations", gson().fromJson(gson().toJson(items), JsonArray::class.java))
                callback.onSearchResult(SearchEngine.TIME_ALGOLIA_DUMP, true, System.currentTimeMillis(), root, null)
            } catch (t: Throwable) {
                callback.onSearchResult(SearchEngine.TIME_ALGOLIA_DUMP, false, System.currentTimeMillis(), null, t)
            }
        }
    }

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

    private fun buildStationItem(module: ResModule): JsonObject {
        return gson().fromJson(
            gson().toJson(module),
            JsonObject::class.java
        )
    }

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

        fun setLogoData(small: String?, medium: String?, large: String?) {
            val images = ResImages()
            if (small != null) {
                val small1 = ResImagesUrl()
                small1.url = small
                images.small = small1
            }
            if (medium != null) {
                val small1 = ResImagesUrl()
                small1.url = medium
                images.medium = small1
            }
            if (large != null) {
                val small1 = ResImagesUrl()
                small1.url = large
                images.large = small1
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

    class ResModule {
        var label: String? = null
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
