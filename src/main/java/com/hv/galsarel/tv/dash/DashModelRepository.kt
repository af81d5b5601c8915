/*
 * Supplies the TV dashboard with favourite stations, local stations and genre tiles. Local
 * stations and genres are fetched from the radio API, and each successful fetch is mirrored into a
 * JSON file under the cache directory's tv folder. The getCached methods read those files back so
 * earlier data can be shown, and return null when a file is missing, empty or unreadable. Genres
 * pass through an ExploreParser that is set up once with the station tables. Fresh and cached
 * genres are turned into MusicTile objects by the same field mapping.
 */
package com.hv.galsarel.tv.dash

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import explore.ExploreParser
import items.GenreItem
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import logging.AppLog
import api.RadioApi
import app.remote2.ExploreData
import app.remote2.ExploreListData
import tables.StationItem
import tables.StationsTable
import tables.UserStationsTable
import tiles.MusicTile

class DashModelRepository(ctx: Context) {
    private val context: Context = ctx
    /**
     * The parser is initialised with the context and both station tables at construction, and
     * every getGenres call reuses it.
     */
    private val dataSource: ExploreParser = ExploreParser().also { ds ->
        ds.init(ctx)
        ds.setStationsTable(StationsTable().apply { setContext(ctx) })
        ds.setUserStationsTable(UserStationsTable().apply { setContext(ctx) })
    }
    private val logger = AppLog.forTag("DashModelRepository")
    /**
     * Created on first access. The getter never returns null, so the gson?. calls below always
     * run.
     */
    private var gson: Gson? = null
        get() {
            if (field == null) {
                field = GsonBuilder().create()
            }
            return field
        }

    /**
     * Favourites are read from the user stations table in their stored order. When there are none,
     * the default stations are returned instead.
     */
    fun getFavoriteStations(): ArrayList<Any> {
        return ArrayList<Any>().also { result ->
            val dao = UserStationsTable().apply { setContext(context) }

            result.addAll(dao.selectFavStationsOrdered())

            if (result.isEmpty()) {
                result.addAll(loadDefaultStations(context))
            }
        }
    }

    fun getLocalStations(): ArrayList<Any> {
        return ArrayList<Any>().also { result ->
            val localReq = RadioApi.with(context).getExploreList("tv/local", "create", System.currentTimeMillis())
            if (localReq.isSuccess) {
                val stationList = localReq.data as ExploreListData?
                stationList?.items?.let { list ->
                    val cached = ArrayList<StationItem>()
                    list.forEach {
                        val converted = StationItem.fromStationData(it)
                        result.add(converted)
                        cached.add(converted)
                    }
                    // The cache is rewritten whenever the response carries an item list, even an
                    // empty one. An empty file then reads back as null.
                    saveHomeToCache(cached)
                }
            }
        }
    }

    fun getCachedHome(): ArrayList<Any>? {
        // For example, a cache holding three StationItems becomes a three-element list. A missing
        // cache gives null rather than an empty list, so callers can tell the two cases apart.
        val cached: ArrayList<StationItem>? = loadHomeFromCache()
        return if (cached != null) {
            ArrayList<Any>().also { result ->
                cached.forEach {
                    result.add(it)
                }
            }
        } else {
            null
        }
    }

    fun getGenres(): ArrayList<Any> {
        return ArrayList<Any>().also { result ->
            val localReq = RadioApi.with(context).getExplore("tv/genres", "create", System.currentTimeMillis(), 1)
            if (localReq.isSuccess) {
                val genres = localReq.data as ExploreData?
                genres?.items?.let {
                    // Only GenreItem entries from the parser become tiles and are cached. Any
                    // other item type is skipped.
                    dataSource.parse(it)
                    val genresFromDb = dataSource.getItems()
                    if (genresFromDb != null) {
                        val cached = ArrayList<GenreItem>()
                        genresFromDb.forEach { data ->
                            if (data is GenreItem) {
                                result.add(MusicTile().also {
                                    it.name = data.name
                                    it.icon = data.icon
                                    // A genre without a first station keeps the tile's default
                                    // sidSrc and type.
                                    data.first_station?.let { firstStation ->
                                        it.sidSrc = firstStation.url
                                        it.type = firstStation.type
                                    }
                                })
                                cached.add(data)
                            }
                        }
                        saveMusicToCache(cached)
                    }
                }
            }
        }
    }

    fun getCachedMusic(): ArrayList<Any>? {
        val cached: ArrayList<GenreItem>? = loadMusicFromCache()
        // Uses the same mapping as getGenres, so cached and fresh tiles carry the same fields.
        return if (cached != null) {
            ArrayList<Any>().also { result ->
                cached.forEach {
                    result.add(MusicTile().also { item ->
                        item.name = it.name
                        item.icon = it.icon
                        it.first_station?.let { firstStation ->
                            item.sidSrc = firstStation.url
                            item.type = firstStation.type
                        }
                    })
                }
            }
        } else {
            null
        }
    }

    private fun loadHomeFromCache(): ArrayList<StationItem>? {
        return try {
            val cache = File(context.cacheDir, "tv")
            val homeCache = File(cache, "home.cache")
            if (homeCache.exists()) {
                val reader = JsonReader(FileReader(homeCache))
                val type = object : TypeToken<ArrayList<StationItem>>() {}.type
                // use closes the reader, and with it the file, after parsing.
                reader.use { r ->
                    gson?.fromJson<ArrayList<StationItem>>(r, type)?.also {
                        // This return exits loadHomeFromCache itself, because use is inline. An
                        // empty list therefore yields null.
                        if (it.size <= 0) return null
                    }
                }
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    private fun loadMusicFromCache(): ArrayList<GenreItem>? {
        return try {
            val cache = File(context.cacheDir, "tv")
            val homeCache = File(cache, "music.cache")
            if (homeCache.exists()) {
                val reader = JsonReader(FileReader(homeCache))
                val type = object : TypeToken<ArrayList<GenreItem>>() {}.type
                reader.use { r ->
                    gson?.fromJson<ArrayList<GenreItem>>(r, type)?.also {
                        if (it.size <= 0) return null
                    }
                }
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    private fun saveHomeToCache(list: ArrayList<StationItem>) {
        try {
            val cache = File(context.cacheDir, "tv")
            // Creates the tv folder on the first save. If the folder already exists, mkdirs
            // returns false, and that result is ignored.
            cache.mkdirs()
            val json = gson?.toJson(list)
            val homeCache = File(cache, "home.cache")
            // FileOutputStream truncates an existing file, so each save fully replaces the earlier
            // list.
            FileOutputStream(homeCache).use { fos ->
                fos.write(json!!.toByteArray(Charsets.UTF_8))
                fos.flush()
            }
        } catch (ex: Exception) {}
    }


    /**
     * Same steps as saveHomeToCache, but the genre list goes to music.cache.
     */
    private fun saveMusicToCache(list: ArrayList<GenreItem>) {
        try {
            val cache = File(context.cacheDir, "tv")
            cache.mkdirs()
            val json = gson?.toJson(list)
            val homeCache = File(cache, "music.cache")
            FileOutputStream(homeCache).use { fos ->
                fos.write(json!!.toByteArray(Charsets.UTF_8))
                fos.flush()
            }
        } catch (ex: Exception) {}
    }

    companion object
}
