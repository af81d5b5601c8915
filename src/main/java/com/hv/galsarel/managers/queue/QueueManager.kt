/*
 * Keeps the station list used for next, previous and random playback, plus a pending list that can
 * later replace it. The mode comes from prefs.isQueueBehaviourOne: when set, the queue mirrors the
 * ordered favourite stations through a content observer and setQueue is ignored; otherwise callers
 * supply the queue and it is written as JSON to queue.list. The constructor schedules restoreQueue
 * on a single worker thread, so the queue can be empty until that finishes. applyQueue and
 * commitPending notify listeners with onQueueChanged, and most public methods lock on the
 * instance.
 */
package com.hv.galsarel.managers.queue

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.hv.galsarel.proto.prefs.Prefs
import app.cover.ThreadUtils
import util.log.LogHelper
import app.player3.ServiceUtil
import app.player3.StationStartParams
import app.storage.Station
import app.storage.StationRepository
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.util.ArrayList
import java.util.Random

@Suppress("BooleanMethodIsAlwaysInverted", "SameParameterValue", "unused")
class QueueManager(ctx: Context) {
    private val context: Context = ctx
    private val cache = LogHelper.create("android_auto.queue")
    /**
     * Active queue; getQueue hands out this same list.
     */
    private val queue = ArrayList<Station>()
    /**
     * Staged list; commitPending always moves it into queue, while flushPending does so only when
     * queue is empty.
     */
    private val pendingQueue = ArrayList<Station>()
    private val listeners = ArrayList<PlayerCallback>()

    /**
     * Main callback; besides onQueueChanged it alone receives onNextItem, onPreviousItem,
     * onRandomItem and onQueueLoaded.
     */
    private var listener: PlayerCallback? = null
    /**
     * One thread, so restore, saves and favourites reads run in the order they were submitted.
     */
    private val worker = ThreadUtils.createSingleExecutor("Queue Worker")
    private val gson = GsonBuilder().create()
    private val prefs = Prefs.getInstance(context)

    private var queueHash = 0
    private val handler = Handler(Looper.getMainLooper())
    private var stationStore: StationRepository? = null

    /**
     * Non-null only while favourites mode is on; updateFavObserver keeps this in step with the
     * preference.
     */
    private var favObserver: ContentObserver? = null

    init {
        // Until this finishes, hasQueue returns false and navigation finds nothing.
        worker.execute { restoreQueue() }
    }

    private fun saveQueueAsync() {
        worker.execute { saveQueue() }
    }

    private fun saveQueue() {
        // Copy under the lock so serialization on the worker does not race with changes made on
        // other threads.
        val safeCopy = synchronized(this) { ArrayList(queue) }
        try {
            val jsonString = gson.toJson(safeCopy)
            val buffer = jsonString.toByteArray(Charsets.UTF_8)
            // Each save overwrites the whole file; any exception is ignored.
            FileOutputStream(File(context.filesDir, "queue.list")).use { fos ->
                fos.write(buffer)
                fos.flush()
            }
        } catch (ignored: Exception) {}
    }

    @Synchronized
    private fun updateFavObserver() {
        // Registers at most once; leaving favourites mode unregisters and clears the field so a
        // later switch can register again.
        if (prefs.isQueueBehaviourOne) {
            if (favObserver == null) {
                favObserver = getStationStore(context).registerObserver { onFavoritesChanged() }
            }
        } else {
            val observer = favObserver
            if (observer != null) {
                favObserver = null
                getStationStore(context).unregisterObserver(observer)
            }
        }
    }

    private fun onFavoritesChanged() {
        // Favourites are read on the worker, then applied on the main thread with fromFavObserver
        // true, so they are not written to queue.list.
        worker.execute {
            val newFavs = getStationStore(context).selectFavStationsOrdered()
            handler.post {
                applyQueue(newFavs, true)
            }
        }
    }

    private fun flushPending() {
        // Not synchronized itself; it is called from synchronized methods. A pending list never
        // replaces a non-empty queue here.
        if (queue.size == 0 && pendingQueue.size > 0) {
            queue.addAll(pendingQueue)
            pendingQueue.clear()
            updateHash()
        }
    }

    // Hash of the concatenated station URIs, 0 for an empty queue
    private fun updateHash() {
        val size = queue.size
        if (size > 0) {
            // Order matters: stations with URIs "a" then "b" hash as "ab".hashCode(), which
            // differs from "ba".
            val queueString = queue.fold("") { acc, station -> acc + station.uri }
            queueHash = queueString.hashCode()
        } else {
            queueHash = 0
        }
    }

    @Synchronized
    private fun getStationStore(context: Context): StationRepository {
        var store = stationStore
        if (store == null) {
            store = StationRepository()
            store.setContext(context)
            stationStore = store
        }
        return store
    }

    @Synchronized
    fun setQueue(queue: ArrayList<Station>, isPending: Boolean) {
        // In favourites mode these calls change nothing.
        if (!prefs.isQueueBehaviourOne) {
            if (isPending) {
                setPending(queue)
            } else {
                setQueueWithoutSave(queue)
            }
        }
    }

    @Synchronized
    fun commitPending() {
        // Replaces the queue even when pending is empty, leaving an empty queue; commitIfPending
        // guards against that.
        queue.clear()
        queue.addAll(pendingQueue)
        pendingQueue.clear()
        updateHash()

        listener?.onQueueChanged()
        for (l in listeners) {
            l.onQueueChanged()
        }

        saveQueueAsync()
    }

    @Synchronized
    fun commitIfPending() {
        if (pendingQueue.size > 0) {
            commitPending()
        }
    }

    @Synchronized
    fun setPending(stations: ArrayList<Station>) {
        pendingQueue.clear()
        pendingQueue.addAll(stations)
    }

    /**
     * If the queue is already restored, the new listener hears onQueueLoaded at once; otherwise
     * restoreQueue posts it later.
     */
    fun setListener(listener: PlayerCallback?) {
        this.listener = listener
        if (hasQueue()) {
            listener?.onQueueLoaded()
        }
    }

    /**
     * Reconciles the observer with the current preference, then reloads favourites when that mode
     * is on.
     */
    fun onPrefsChanged() {
        updateFavObserver()
        if (prefs.isQueueBehaviourOne) {
            worker.execute {
                val newFavs = getStationStore(context).selectFavStationsOrdered()
                handler.post {
                    applyQueue(newFavs, true)
                }
            }
        }
    }

    @Synchronized
    fun addListener(cb: PlayerCallback) {
        listeners.add(cb)
    }

    @Synchronized
    fun clearPending() {
        pendingQueue.clear()
    }

    @Synchronized
    fun removeListener(cb: PlayerCallback) {
        listeners.remove(cb)
    }

    @Synchronized
    fun findByHash(hash: Long): Station? {
        for (item in queue) {
            // The Int hash of the URI is widened to Long, so only hashes within Int range can
            // match.
            if (item.uri.hashCode().toLong() == hash) {
                return item
            }
        }
        return null
    }

    @Synchronized
    fun getQueue(): ArrayList<Station> {
        return queue
    }

    // Wraps around to the first item after the last one
    @Synchronized
    fun getNextItem(currentItem: Station?): Station? {
        // With queue [A,B,C]: current B gives C, current C gives A, and a null or missing current
        // gives A.
        flushPending()
        var next: Station? = null
        if (queue.size > 0) {
            next = queue[0]
            if (currentItem != null) {
                for (i in queue.indices) {
                    if (TextUtils.equals(queue[i].uri, currentItem.uri)) {
                        if (i + 1 < queue.size) {
                            next = queue[i + 1]
                        }
                        break
                    }
                }
            }
        }
        return next
    }

    // Wraps around to the last item before the first one
    @Synchronized
    fun getPreviousItem(currentItem: Station?): Station? {
        // With queue [A,B,C]: current A gives C, B gives A, C gives B, and a null or missing
        // current gives A. No flushPending here; playPrevious does that.
        var prev: Station? = null
        if (queue.size > 0) {
            prev = queue[0]
            if (currentItem != null) {
                if (TextUtils.equals(currentItem.uri, prev.uri)) {
                    return queue[queue.size - 1]
                }

                for (i in queue.indices) {
                    if (TextUtils.equals(queue[i].uri, currentItem.uri)) {
                        if (i - 1 >= 0) {
                            prev = queue[i - 1]
                        }
                        break
                    }
                }
            }
        }
        return prev
    }

    fun getQueueHash(): Int {
        return queueHash
    }

    @Synchronized
    fun hasQueue(): Boolean {
        return queue.size > 0
    }

    @Synchronized
    fun playNext(ctx: Context, currentItem: Station?) {
        flushPending()
        // getNextItem flushes again, which finds nothing left to move.
        var nextItem = getNextItem(currentItem)

        val builder = StationStartParams.Builder()
                .setSource("ms_next")

        // Listeners get onQueueChanged even though the list itself is unchanged.
        if (nextItem != null) {
            listener?.onNextItem(nextItem)
            for (l in listeners) {
                l.onQueueChanged()
            }
            builder.setStation(nextItem)
        } else {
            // An empty queue sends only an action code with no station.
            builder.setAction(3)
        }

        ServiceUtil.startPlayerForeground(ctx, builder.build())
    }

    @Synchronized
    fun playPrevious(ctx: Context, currentItem: Station?) {
        flushPending()
        var prevItem = getPreviousItem(currentItem)

        val builder = StationStartParams.Builder()
                .setSource("ms_prev")

        if (prevItem != null) {
            listener?.onPreviousItem(prevItem)
            for (l in listeners) {
                l.onQueueChanged()
            }
            builder.setStation(prevItem)
        } else {
            builder.setAction(2)
        }

        ServiceUtil.startPlayerForeground(ctx, builder.build())
    }

    @Synchronized
    fun playRandom(ctx: Context, currentItem: Station?) {
        flushPending()
        var randomItem: Station? = null
        if (queue.size > 0) {
            // With one item it is returned even when it is the current station.
            if (queue.size == 1) {
                randomItem = queue[0]
            } else {
                randomItem = queue[Random().nextInt(queue.size)]
                // Draw again until the pick differs from the current station
                if (currentItem != null) {
                    // Redraws until the pick's URI differs from the current one.
                    while (TextUtils.equals(currentItem.uri, randomItem?.uri)) {
                        randomItem = queue[Random().nextInt(queue.size)]
                    }
                }
            }
        }

        val builder = StationStartParams.Builder()
                .setSource("ms_random")

        if (randomItem != null) {
            listener?.onRandomItem(randomItem)
            for (l in listeners) {
                l.onQueueChanged()
            }
            builder.setStation(randomItem)
        } else {
            builder.setAction(4)
        }

        ServiceUtil.startPlayerForeground(ctx, builder.build())
    }

    @Synchronized
    fun setQueueWithoutSave(queue: ArrayList<Station>) {
        applyQueue(queue, false)
    }

    @Synchronized
    fun applyQueue(queue: ArrayList<Station>, fromFavObserver: Boolean) {
        this.queue.clear()
        this.queue.addAll(queue)
        updateHash()

        listener?.onQueueChanged()
        for (l in listeners) {
            l.onQueueChanged()
        }

        if (!fromFavObserver) {
            saveQueueAsync()
        }
    }

    private fun restoreQueue() {
        var restoredQueue: ArrayList<Station>?
        if (prefs.isQueueBehaviourOne) {
            // In favourites mode the saved file is not read; the ordered favourites are applied
            // and the observer is set up here.
            restoredQueue = getStationStore(context).selectFavStationsOrdered()
            // In favourites mode the observer is registered here at startup.
            updateFavObserver()
        } else {
            restoredQueue = try {
                val queuePath = File(context.filesDir, "queue.list")
                if (queuePath.exists()) {
                    // The reader is closed by use below, including when parsing throws.
                    val reader = JsonReader(FileReader(queuePath))
                    val userListType = object : TypeToken<ArrayList<Station>>() {}.type
                    reader.use {
                        gson.fromJson<ArrayList<Station>>(reader, userListType)
                    }
                } else {
                    null
                }
            } catch (ignored: Exception) {
                // A missing, unreadable or malformed file falls through to the favourites
                // fallback.
                null
            }

            // Without a saved queue, fall back to the ordered favourites
            if (restoredQueue == null || restoredQueue.size == 0) {
                // This builds a separate StationRepository instead of the cached one from
                // getStationStore.
                val store = StationRepository()
                store.setContext(context)
                restoredQueue = store.selectFavStationsOrdered()
            }
        }

        // Null here means neither the file nor the favourites produced a list, so nothing is
        // applied.
        if (restoredQueue != null) {
            applyQueue(restoredQueue, true)

            val listeners = listener
            if (listeners != null) {
                // Only the listener present at this moment is notified, on the main thread; one
                // set later gets onQueueLoaded from setListener.
                Handler(Looper.getMainLooper()).post { notifyReady(listeners) }
            }
        }
    }

    companion object {
        private fun notifyReady(listeners: PlayerCallback?) {
            listeners?.onQueueLoaded()
        }
    }
}
