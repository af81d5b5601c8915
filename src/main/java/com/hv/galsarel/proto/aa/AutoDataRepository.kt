/*
 * Supplies the child lists that a media browser service returns for each parent media id, and
 * fills a queue manager with station lists. loadChildren reads the id and takes one of four paths.
 * The root id and URL ids are fetched over HTTP on a background executor. The "recent" and
 * "favourites" ids are read from the local database by asynchronous queries. "lists:" ids are
 * fetched with a fallback to a per-list file cache, and "station:" ids start playback directly.
 * Each asynchronous path detaches its Result before the work starts, then sends it exactly once,
 * either from the worker or posted to the main thread. The executor, a lazily created Gson and the
 * placeholder bitmaps loaded at construction are shared by all of these paths.
 */
package com.hv.galsarel.proto.aa

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import api.RadioApi
import com.hv.galsarel.data.api.responses.AutoRootResponse
import com.bugsnag.android.Severity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.hv.galsarel.base.R
import com.hv.galsarel.data.api.proto.ApiResult
import com.hv.galsarel.managers.queue.QueueManager
import com.hv.galsarel.proto.data.BaseEntry
import com.hv.galsarel.proto.prefs.Prefs
import db.cursor.CursorReader
import db.cursor.CursorTask
import proto.ExploreListResponse
import http.HttpHelper
import http.HttpResponse
import util.log.LogHelper
import app.player3.ServiceUtil
import app.player3.StationStartParams
import app.remote2.ExploreListData
import app.remote2.Station as StationData
import app.notification.AppMediaSession
import com.hv.galsarel.data.RecentItem
import com.hv.galsarel.data.RecentTable
import app.storage.Station
import app.storage.StationRepository
import app.cover.ColorUtils
import app.cover.ThreadUtils
import app.cover.VariousHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the browsing state for one media session. The session is given the default artwork by a
 * background task started during construction.
 */
class AutoDataRepository(
    private val context: Context,
    private val queueManager: QueueManager,
    private val mediaSession: AppMediaSession
) {

    private val log = LogHelper.create("android_auto.data_repository")
    /**
     * Placeholder logo passed into every station's media description. It stays null until the
     * background load finishes, so items built before then get a null logo.
     */
    private var stationLogo: Bitmap? = null
    private var defaultArtwork: Bitmap? = null
    /**
     * Created on first use by getGson, then reused by every cache read and write.
     */
    private var gson: Gson? = null
    /**
     * When non-null, it is appended to the root URL as a "pkg" query parameter in loadChildren.
     */
    private var packageName: String? = null
    /**
     * Makes sure the connect message is logged once per repository instance, on the first root
     * request.
     */
    private var connectLogged = false
    /** The list the browsing client shows, set when it plays an item from it. */
    var parentMediaId: String? = null
    /**
     * Used for preferences, database access, HTTP requests and cache files. The constructor
     * context is used only to load drawables.
     */
    private val appContext: Context = context.applicationContext
    /**
     * A cached pool creates threads as needed, so URL fetches, list fetches and cache syncs can
     * run at the same time.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool(
        ThreadUtils.createPriorityThreadFactory("AutoDataRepository Task")
    )

    init {
        // Bitmap decoding runs off the constructing thread. Until it finishes, getStationLogo
        // returns null.
        executor.execute { loadDefaultImages(this) }
    }

    /**
     * Returns null before the background load completes or when the drawable could not be turned
     * into a bitmap.
     */
    fun getStationLogo(): Bitmap? {
        return stationLogo
    }

    /**
     * fetchUrlItems compares URLs with this value exactly. A root URL that carries a "?pkg="
     * suffix therefore takes the generic parsing path, not the cached root path.
     */
    private val rootUrl: String
        get() = RadioApi.getApiRootUrl() + "auto"

    /**
     * Detaching first tells the browser service that the answer comes later. fetchUrlItems then
     * sends it from the executor thread.
     */
    private fun loadUrlAsync(url: String, result: MediaBrowserServiceCompat.Result<List<MediaItem>>?) {
        result?.detach()
        executor.execute { fetchUrlItems(url, this, result) }
    }

    /**
     * Handles two cases. An exact root URL goes through the terms check and loadRootItems. Any
     * other URL is downloaded and parsed here into browsable items.
     */
    private fun fetchUrlItems(url: String, repository: AutoDataRepository, result: MediaBrowserServiceCompat.Result<List<MediaItem>>?) {
        if (url == repository.rootUrl) {
            // Until the terms are accepted, the root shows an empty list and no request is made.
            if (!Prefs.getInstance(repository.appContext).isTermsAccepted) {
                result?.sendResult(ArrayList())
                return
            }
            // loadRootItems runs synchronously on this executor thread, so its callback sends the
            // result from this thread, not the main thread.
            repository.loadRootItems(url, object : ListResultCallback {
                override fun onResult(items: ArrayList<MediaItem>?) {
                    result?.sendResult(items)
                }
            })
            return
        }
        val items = ArrayList<MediaItem>()
        var httpResponse: HttpResponse? = null
        try {
            httpResponse = HttpHelper.request(
                repository.appContext,
                url,
                RadioApi.with(repository.appContext).headers,
                null
            )
            if (httpResponse.isSuccessful) {
                val root = httpResponse.parseJson<AutoRootResponse>(AutoRootResponse::class.java)
                if (root != null && root.items != null) {
                    for (item in root.items!!) {
                        // An entry is kept only if it has a label and at least one of next or
                        // type. When type is present it decides the item, and unknown types are
                        // dropped.
                        if (item.label != null && (item.next != null || item.type != null)) {
                            if (item.type != null) {
                                when (item.type) {
                                    "recents" -> {
                                        items.add(
                                            MediaItem(
                                                MediaDescriptionCompat.Builder()
                                                    .setMediaId("recent")
                                                    .setTitle(item.label)
                                                    .build(),
                                                MediaItem.FLAG_BROWSABLE
                                            )
                                        )
                                    }

                                    "favorites" -> {
                                        // The "favourites" spelling matches the id that
                                        // loadChildren handles, not the server's "favorites" type.
                                        items.add(
                                            MediaItem(
                                                MediaDescriptionCompat.Builder()
                                                    .setMediaId("favourites")
                                                    .setTitle(item.label)
                                                    .setExtras(null)
                                                    .build(),
                                                MediaItem.FLAG_BROWSABLE
                                            )
                                        )
                                    }

                                    "lists" -> {
                                        // The "lists:" prefix sends a later browse of this item to
                                        // loadListAsync. For example, next "x" becomes "lists:x".
                                        items.add(
                                            MediaItem(
                                                MediaDescriptionCompat.Builder()
                                                    .setMediaId("lists:" + item.next)
                                                    .setTitle(item.label)
                                                    .build(),
                                                MediaItem.FLAG_BROWSABLE
                                            )
                                        )
                                    }
                                }
                            } else {
                                // An untyped entry uses next as its media id. loadChildren only
                                // follows it further if it is an http or https URL or carries a
                                // known prefix.
                                items.add(
                                    MediaItem(
                                        MediaDescriptionCompat.Builder()
                                            .setMediaId(item.next)
                                            .setTitle(item.label)
                                            .build(),
                                        MediaItem.FLAG_BROWSABLE
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        } finally {
            // Closing happens whether parsing succeeded or threw. Any exception is swallowed, so
            // whatever items were collected before the failure are still delivered.
            if (httpResponse != null) {
                httpResponse.close()
            }
        }
        // The result is sent from the main thread. A failed request delivers an empty list rather
        // than leaving the Result detached.
        Handler(Looper.getMainLooper()).post { deliverResult(result, items) }
    }

    private fun deliverResult(result: MediaBrowserServiceCompat.Result<List<MediaItem>>?, items: ArrayList<MediaItem>) {
        result?.sendResult(items)
    }

    /**
     * Returns a root only when the cached file parses and has at least one item. A missing, empty
     * or unreadable file yields null, so the caller falls back to the network response alone.
     */
    private fun loadRootFromCache(): AutoRootResponse? {
        try {
            val cacheFile = File(appContext.cacheDir, "aa_root.cache")
            if (cacheFile.exists()) {
                val reader = InputStreamReader(FileInputStream(cacheFile), StandardCharsets.UTF_8)
                // use closes the reader and the underlying stream even when parsing throws.
                val root = reader.use { getGson().fromJson(it, AutoRootResponse::class.java) }
                if (root != null && root.items != null && root.items!!.size > 0) {
                    return root
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * Turns the known root entry types into items with local drawable icons and the content-style
     * extras from buildMediaItem. Entries of any other type are skipped. Only the favourites entry
     * sets the flag to true.
     */
    private fun buildRootItems(root: AutoRootResponse): ArrayList<MediaItem> {
        val items = ArrayList<MediaItem>()
        if (root.items != null && root.items!!.size > 0) {
            for (item in root.items!!) {
                when (item.type) {
                    "recents" -> items.add(
                        buildMediaItem(
                            "recent", item.label,
                            Uri.parse("android.resource://com.hv.galsarel/drawable/" + appContext.resources.getResourceEntryName(R.drawable.ic_aa_recent)),
                            false
                        )
                    )

                    "lists" -> {
                        // "local" is tested before "latest", so a next value that contains both
                        // gets the local icon. The media id type + ":" + next equals "lists:" +
                        // next, which routes it to loadListAsync.
                        if (item.next.contains("local")) {
                            items.add(
                                buildMediaItem(
                                    item.type + ":" + item.next, item.label,
                                    Uri.parse("android.resource://com.hv.galsarel/drawable/" + appContext.resources.getResourceEntryName(R.drawable.ic_aa_local)),
                                    false
                                )
                            )
                        } else if (item.next.contains("latest")) {
                            items.add(
                                buildMediaItem(
                                    item.type + ":" + item.next, item.label,
                                    Uri.parse("android.resource://com.hv.galsarel/drawable/" + appContext.resources.getResourceEntryName(R.drawable.ic_aa_new)),
                                    false
                                )
                            )
                        } else {
                            // Lists whose next matches neither keyword get no icon.
                            items.add(
                                buildMediaItem(
                                    item.type + ":" + item.next, item.label,
                                    null,
                                    false
                                )
                            )
                        }
                    }

                    "favorites" -> items.add(
                        buildMediaItem(
                            "favourites", item.label,
                            Uri.parse("android.resource://com.hv.galsarel/drawable/" + appContext.resources.getResourceEntryName(R.drawable.ic_aa_fav)),
                            true
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * Overwrites the single root cache file with the freshly parsed response. A write failure is
     * ignored and only leaves the previous file, or none, in place.
     */
    private fun saveRootToCache(root: AutoRootResponse) {
        try {
            val json = getGson().toJson(root)
            FileOutputStream(File(appContext.cacheDir, "aa_root.cache")).use { stream ->
                stream.write(json.toByteArray(StandardCharsets.UTF_8))
                stream.flush()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Files live under cache/aa and are named by the key's hashCode. For example, the key
     * "lists:x" maps to "<hash>.cache". Returns null when the file is missing, unreadable or holds
     * an empty list.
     */
    private fun loadItemsFromCache(key: String): ArrayList<StationData>? {
        try {
            val cacheFile = File(File(appContext.cacheDir, "aa"), key.hashCode().toString() + ".cache")
            if (cacheFile.exists()) {
                val reader = JsonReader(FileReader(cacheFile))
                val type = object : TypeToken<ArrayList<StationData>>() {}.type
                val stations = reader.use { getGson().fromJson<ArrayList<StationData>>(it, type) }
                return if (stations != null && stations.size > 0) stations else null
            }
        } catch (_: Exception) {
        }
        return null
    }

    private fun saveItemsToCache(items: ArrayList<StationData>, key: String) {
        try {
            val dir = File(appContext.cacheDir, "aa")
            // mkdirs creates the aa directory on the first save and does nothing once it exists.
            dir.mkdirs()
            val json = getGson().toJson(items)
            FileOutputStream(File(dir, key.hashCode().toString() + ".cache")).use { stream ->
                stream.write(json.toByteArray(StandardCharsets.UTF_8))
                stream.flush()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs the request synchronously on the calling thread. The callback is invoked at most once:
     * with cached items if a cache exists, otherwise with the network result or an empty list. A
     * null URL gets an empty list straight away.
     */
    fun loadRootItems(url: String?, callback: ListResultCallback?) {
        var pendingCallback = callback
        if (url != null) {
            // Cached items are delivered first; the network result then only refreshes the cache.
            val cached = loadRootFromCache()
            if (cached != null) {
                if (pendingCallback != null) {
                    pendingCallback.onResult(buildRootItems(cached))
                    // Clearing the callback stops the network outcome from triggering a second
                    // delivery. After a cache hit the request only refreshes the cache file.
                    pendingCallback = null
                }
            }
            val ctx = appContext
            val result = HttpHelper.request(ctx, url, RadioApi.with(ctx).headers, null)
            try {
                // Every failure branch below still answers a pending callback with an empty list,
                // so the caller's detached Result is always completed.
                if (result.isSuccessful) {
                    try {
                        val root = result.parseJson(AutoRootResponse::class.java)
                        if (root != null) {
                            saveRootToCache(root)
                            if (pendingCallback != null) pendingCallback.onResult(buildRootItems(root))
                        } else if (pendingCallback != null) pendingCallback.onResult(ArrayList())
                    } catch (_: Exception) {
                        if (pendingCallback != null) pendingCallback.onResult(ArrayList())
                    }
                } else if (pendingCallback != null) {
                    pendingCallback.onResult(ArrayList())
                }
            } finally {
                // The response is closed whether parsing succeeded, returned null or threw.
                result.close()
            }
        } else if (pendingCallback != null) {
            pendingCallback.onResult(ArrayList())
        }
    }

    /**
     * Every item built here is flagged browsable. Its extras carry the content-style hints that
     * tell the client how to lay out this item's children.
     */
    private fun buildMediaItem(
        mediaId: String,
        title: String?,
        iconUri: Uri?,
        browsable: Boolean
    ): MediaItem {
        val builder = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
        if (iconUri != null) {
            builder.setIconUri(iconUri)
        }
        val extras = Bundle()
        // In Android's media browse content-style extras, 1 requests a list layout and 2 a grid.
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1)
        // Playable children of the favourites entry are therefore shown as a grid, and all other
        // root entries as a list.
        extras.putInt(
            "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
            if (browsable) 2 else 1
        )
        builder.setExtras(extras)
        return MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE)
    }

    /**
     * Exact ids are matched first, then the "station:", "lists:" and http/https prefixes. Any id
     * that matches nothing gets an empty list synchronously.
     */
    fun loadChildren(parentMediaId: String, result: MediaBrowserServiceCompat.Result<List<MediaItem>>) {
        when (parentMediaId) {
            "root_item" -> {
                // The root request is loaded asynchronously, with the pkg parameter added only
                // when packageName is set.
                loadUrlAsync(this.rootUrl + (if (packageName == null) "" else "?pkg=" + packageName), result)
                if (!connectLogged) {
                    connectLogged = true
                    app.log.Logger.logMessage("MS Connect")
                }
                return
            }

            "root_item_empty" -> {
                result.sendResult(ArrayList())
                return
            }

            "recent" -> {
                result.detach()
                // The query returns recent rows newest first by play_date. loadRecentItems sends
                // the detached result once the cursor has been read.
                getRecentDao().selectAsync(null, null, "play_date DESC") {
                        cursor -> loadRecentItems(this, result, parentMediaId, cursor)
                }
                return
            }

            "root_item_recent" -> {
                result.detach()
                // The same newest-first query, but loadRecentItem keeps only the first row, so
                // this id lists at most one station.
                getRecentDao().selectAsync(null, null, "play_date DESC") {
                        cursor -> loadRecentItem(result, this, parentMediaId, cursor)
                }
                return
            }

            "favourites" -> {
                result.detach()
                // Only rows that have a position and no web player URL are fetched.
                // loadFavouriteItems then re-sorts them by the user's sort preference.
                getFavouritesDao().selectAsync("position NOT NULL AND webplayer_url IS NULL ", null, "position ASC") {
                        cursor -> loadFavouriteItems(this, parentMediaId, result, cursor)
                }
                return
            }
        }

        // The text after "station:" is parsed as station JSON. Playback starts only if parsing
        // succeeds and streaming is allowed on the current network. An empty child list is sent in
        // every case.
        if (parentMediaId.startsWith("station:")) {
            result.detach()
            val content = parentMediaId.substring("station:".length)
            val station = Station.parseFromJsonString(content)
            // The full media id, including the prefix, is stored as the station's parent.
            station?.parentMediaId = parentMediaId
            if (station != null && isStreamingAllowed) {
                ServiceUtil.startPlayerForeground(
                    appContext, StationStartParams.Builder()
                        .setSource("ms_direct")
                        .setStation(station)
                        .build())
            }
            result.sendResult(ArrayList())
            return
        }
        if (parentMediaId.startsWith("lists:")) {
            loadListAsync(parentMediaId, result)
            return
        }
        if (parentMediaId.startsWith("http://") || parentMediaId.startsWith("https://")) {
            loadUrlAsync(parentMediaId, result)
            return
        }
        result.sendResult(ArrayList())
    }

    /**
     * True when the cellular-data preference is on (it defaults to true) or the device is not on a
     * mobile network. For example, the preference off while on mobile data gives false.
     */
    val isStreamingAllowed: Boolean
        get() = Prefs.getInstance(appContext).getBoolean("player_use_cellular_data", true) || !VariousHelper.isMobileNetwork(appContext)

    /**
     * Replaces the queue manager's queue to match a playlist and returns nothing. Other ids are
     * read only from the list cache, so the queue stays unchanged unless loadListItems has already
     * cached that list under the same key. A null id is ignored.
     */
    fun loadPlaylistItems(playlistId: String?) {
        if (playlistId == null) {
            return
        }
        if (playlistId == "recent") {
            getRecentDao().selectAsync(null, null, "play_date DESC") {
                cursor -> collectRecentItems(playlistId, this, cursor)
            }
            return
        } else if (playlistId == "favourites") {
            getFavouritesDao().selectAsync("position NOT NULL AND webplayer_url IS NULL ", null, "position ASC") {
                cursor -> syncFavourites(this, cursor)
            }
            return
        } else {
            executor.execute { syncListFromCache(this, playlistId, playlistId) }
        }
    }

    /**
     * Each call builds a fresh table object bound to the application context.
     */
    private fun getRecentDao(): RecentTable {
        val dao = RecentTable()
        dao.setContext(appContext)
        return dao
    }

    private fun getFavouritesDao(): StationRepository {
        val dao = StationRepository()
        dao.setContext(appContext)
        return dao
    }

    /**
     * The Result is detached before the background fetch, and loadListItems sends it later.
     */
    private fun loadListAsync(parentId: String?, result: MediaBrowserServiceCompat.Result<List<MediaItem>>?) {
        result?.detach()
        if (parentId != null) {
            executor.execute { loadListItems(parentId, this, result) }
        }
    }

    /**
     * Sorts in place. The comparator reads the sort preference on every comparison.
     */
    private fun sortStations(stations: ArrayList<Station>) {
        Collections.sort(stations) { o1, o2 -> compareStations(this, o1, o2) }
    }

    private fun getGson(): Gson {
        if (gson != null) {
            return gson!!
        }
        gson = GsonBuilder().create()
        return gson!!
    }

    /**
     * Errors are reported as warnings and give null, which loadDefaultImages stores as is.
     */
    private fun loadDrawableBitmap(resId: Int): Bitmap? {
        try {
            val drawable = ContextCompat.getDrawable(context, resId)
            return if (drawable != null) ColorUtils.toBitmap(drawable) else null
        } catch (e: Throwable) {
            logging2.Logger.logError(e, Severity.WARNING)
        }
        return null
    }


    /**
     * loadRootItems calls onResult at most once per request.
     */
    interface ListResultCallback {
        fun onResult(items: ArrayList<MediaItem>?)
    }

    companion object {

        /**
         * Reloads the logo when it is missing or its bitmap has been recycled. The artwork is
         * always reloaded and passed to the media session, even when loading returned null.
         */
        private fun loadDefaultImages(repository: AutoDataRepository) {
            if (repository.stationLogo == null) {
                repository.stationLogo = repository.loadDrawableBitmap(R.drawable.aa_default_station_logo)
            } else if (repository.stationLogo!!.isRecycled) {
                repository.stationLogo = repository.loadDrawableBitmap(R.drawable.aa_default_station_logo)
            }
            repository.defaultArtwork = repository.loadDrawableBitmap(R.drawable.aa_default_artwork)
            repository.mediaSession.setArtworkBitmap(repository.defaultArtwork)
        }

        /**
         * Removes the "lists:" prefix to get the request URL. On success it builds playable items
         * and caches the raw station data. On failure it falls back to the cached data. Ids
         * without the prefix always deliver an empty list. The result is posted to the main
         * thread.
         */
        private fun loadListItems(parentId: String, repository: AutoDataRepository, result: MediaBrowserServiceCompat.Result<List<MediaItem>>?) {
            val items = ArrayList<MediaItem>()
            var url: String? = parentId
            if (parentId.startsWith("lists:")) {
                url = url!!.substring("lists:".length)
            }
            var httpResponse: HttpResponse? = null
            // The response object exists before the request, so isSuccess can still be checked
            // when the request or fetch threw.
            var response: ApiResult<ExploreListData?>? = ExploreListResponse()
            try {
                httpResponse = HttpHelper.request(
                    repository.appContext,
                    url!!,
                    RadioApi.with(repository.appContext).headers,
                    null
                )
                response!!.fetch(httpResponse)
            } catch (_: Exception) {
            } finally {
                httpResponse?.close()
            }

            if (response!!.isSuccess) {
                if (parentId.startsWith("lists:")) {
                    val data = response.data
                    if (data != null && data.items != null && data.items.size > 0) {
                        val stations = ArrayList<StationData>()
                        for (stationData in data.items) {
                            // The full "lists:" id is set on the data before conversion and
                            // caching, so cached entries keep it.
                            stationData.parentId = parentId
                            val station = Station.fromStationData(stationData)
                            repository.getFavouritesDao().assignLocalData(station)
                            items.add(
                                MediaItem(
                                    station.toMediaDescription(repository.getStationLogo()),
                                    MediaItem.FLAG_PLAYABLE
                                )
                            )
                            stations.add(stationData)
                        }
                        // The cache is overwritten only by a successful, non-empty list. An empty
                        // success leaves the old file in place and delivers no items.
                        repository.saveItemsToCache(stations, parentId)
                    }
                }
            } else if (parentId.startsWith("lists:")) {
                // The cache key is the same full parentId used when saving, so a failed request
                // shows the last good list.
                val cached = repository.loadItemsFromCache(parentId)
                if (cached != null) {
                    for (stationData in cached) {
                        val station = Station.fromStationData(stationData)
                        items.add(
                            MediaItem(
                                station.toMediaDescription(repository.getStationLogo()),
                                MediaItem.FLAG_PLAYABLE
                            )
                        )
                    }
                }
            }
            Handler(Looper.getMainLooper()).post { deliverList(result, items) }
        }

        private fun deliverList(result: MediaBrowserServiceCompat.Result<List<MediaItem>>?, items: ArrayList<MediaItem>) {
            result?.sendResult(items)
        }

        /**
         * Uses only the first, newest row and closes the cursor. A null cursor or an empty table
         * sends an empty list.
         */
        private fun loadRecentItem(
            result: MediaBrowserServiceCompat.Result<List<MediaItem>>,
            repository: AutoDataRepository,
            parentMediaId: String,
            cursor: Cursor?
        ) {
            val items = ArrayList<MediaItem>()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val entry = BaseEntry.fromCursor(cursor, RecentItem::class.java)
                    if (entry != null) {
                        val station = Station.fromRecentItem(entry)
                        station.parentMediaId = parentMediaId
                        items.add(MediaItem(station.toMediaDescription(repository.getStationLogo()), MediaItem.FLAG_PLAYABLE))
                    }
                }
                cursor.close()
            }
            result.sendResult(items)
        }

        /**
         * Reads every row into stations, skipping web-player stations, then sorts by the user's
         * preference before building playable items. Each item carries the browsed id as its
         * parent. The cursor is closed before sorting.
         */
        private fun loadFavouriteItems(
            repository: AutoDataRepository,
            parentMediaId: String,
            result: MediaBrowserServiceCompat.Result<List<MediaItem>>,
            cursor: Cursor?
        ) {
            val stationList = ArrayList<Station>()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val station = BaseEntry.fromCursor(cursor, Station::class.java)
                        if (station != null && !station.isWebPlayerStation) {
                            stationList.add(station)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            repository.sortStations(stationList)
            val items = ArrayList<MediaItem>()
            for (station in stationList) {
                station.parentMediaId = parentMediaId
                if (!station.isWebPlayerStation) {
                    items.add(MediaItem(station.toMediaDescription(repository.getStationLogo()), MediaItem.FLAG_PLAYABLE))
                }
            }
            result.sendResult(items)
        }

        /**
         * CursorReader calls onRow for each row and then onComplete, which sends the collected
         * items. A null cursor clears the queue manager's pending state and sends an empty list.
         */
        private fun loadRecentItems(
            repository: AutoDataRepository,
            result: MediaBrowserServiceCompat.Result<List<MediaItem>>,
            parentMediaId: String,
            cursor: Cursor?
        ) {
            val items = ArrayList<MediaItem>()
            val queueStations = ArrayList<Station>()
            if (cursor != null) {
                CursorReader.Builder(cursor)
                    .withTask(object : CursorTask() {
                        override fun onComplete() {
                            result.sendResult(items)
                        }

                        override fun onRow(cursor: Cursor) {
                            val entry = BaseEntry.fromCursor(cursor, RecentItem::class.java)
                            // Section rows and rows with a web player URL are skipped.
                            // rewriteRealId runs before each entry is converted to a station.
                            if (entry != null && entry.isSection == 0 && entry.web_player_url == null) {
                                entry.rewriteRealId()
                                val station = Station.fromRecentItem(entry)
                                station.parentMediaId = parentMediaId
                                queueStations.add(station)
                                items.add(MediaItem(station.toMediaDescription(repository.getStationLogo()), MediaItem.FLAG_PLAYABLE))
                            }
                        }
                    }).buildAndExecute()
            } else {
                repository.queueManager.clearPending()
                result.sendResult(items)
            }
        }

        /**
         * Uses the same row filter as loadRecentItems, but replaces the queue once all rows are
         * read instead of building media items. A null cursor leaves the queue untouched.
         */
        private fun collectRecentItems(parentMediaId: String, repository: AutoDataRepository, cursor: Cursor?) {
            val queueStations = ArrayList<Station>()
            if (cursor != null) {
                CursorReader.Builder(cursor)
                    .withTask(object : CursorTask() {
                        override fun onComplete() {
                            repository.queueManager.setQueueWithoutSave(queueStations)
                        }

                        override fun onRow(cursor: Cursor) {
                            val entry = BaseEntry.fromCursor(cursor, RecentItem::class.java)
                            if (entry != null && entry.isSection == 0 && entry.web_player_url == null) {
                                entry.rewriteRealId()
                                val station = Station.fromRecentItem(entry)
                                station.parentMediaId = parentMediaId
                                queueStations.add(station)
                            }
                        }
                    }).buildAndExecute()
            }
        }

        /**
         * Uses the same filtering and sorting as loadFavouriteItems, so the queue order matches
         * the displayed favourites list.
         */
        private fun syncFavourites(repository: AutoDataRepository, cursor: Cursor?) {
            val queueStations = ArrayList<Station>()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val station = BaseEntry.fromCursor(cursor, Station::class.java)
                        if (station != null && !station.isWebPlayerStation) {
                            queueStations.add(station)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            repository.sortStations(queueStations)
            repository.queueManager.setQueueWithoutSave(queueStations)
        }

        /**
         * Builds the queue only from cached data. A missing or empty cache leaves the current
         * queue as it is.
         */
        private fun syncListFromCache(repository: AutoDataRepository, cacheKey: String, parentMediaId: String) {
            val cached = repository.loadItemsFromCache(cacheKey)
            if (cached != null && cached.size > 0) {
                val stations = ArrayList<Station>()
                for (stationData in cached) {
                    stations.add(Station.fromStationData(stationData))
                }
                repository.queueManager.setQueueWithoutSave(stations)
            }
        }

        // Sort order 1 and unknown values use the stored position, 2 sorts by name A-Z, 3 by name Z-A.
        private fun compareStations(repository: AutoDataRepository, s1: Station, s2: Station): Int {
            // Under every sort order, a station with a name sorts after one without. For example,
            // s1 named "A" with s2 unnamed returns 1.
            if (s1.name != null && s2.name == null) {
                return 1
            } else if (s1.name == null && s2.name != null) {
                return -1
            }
            // The preference is read on every call, so one sort uses whatever value is current
            // during that sort.
            when (Prefs.getInstance(repository.appContext).favSortOrder) {
                1 -> return s1.position!!.compareTo(s2.position.toLong())
                // Case is ignored when comparing names, so "abc" and "ABC" compare equal and keep
                // their relative order.
                2 -> return if (s1.name != null) s1.name.compareTo(s2.name, ignoreCase = true) else 0
                // Negating the comparison reverses it. For example, "abc" against "Abd" gives a
                // negative value, which becomes positive, so "abc" sorts after "Abd".
                3 -> return if (s1.name != null) (-1) * s1.name.compareTo(s2.name, ignoreCase = true) else 0
                else -> return s1.position!!.compareTo(s2.position.toLong())
            }
        }
    }
}
