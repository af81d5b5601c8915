/*
 * Keeps the user's favorite stations in step with the server through a persistent action queue.
 * Requests arrive as intents in handleIntent and become add, delete or reorder actions, serialized
 * to JSON, stored in the queue table and replayed in timestamp order against the API. A full sync
 * uploads local favorites, flushes the queue and finally downloads the server list into the local
 * store. Work hops across three single-thread executors, and the callback classes chain one step
 * to the next. The shared state field tracks the current step, and finishSync returns it to idle
 * and notifies the listener on the main thread.
 */
package com.hv.galsarel.proto.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.RadioApi;

import app.cover.ThreadUtils;

import app.remote2.PlaylistResponse;
import app.remote2.SnapshotData;
import app.remote2.SnapshotUpdateData;

import app.storage.Station;
import app.storage.StationRepository;
import app.storage.SyncQueueDao;
import app.storage.SyncQueueItem;

import app.sync.SyncStatusStore;

import sync.SyncRequest;

import logging2.Logger;

import app.user.UserManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.proto.data.BaseEntry;

import responses.UserStationsAddedResponse;
import responses.UserStationsDeletedResponse;

import model.StationLink;
import model.StationStream;
import model.StationUri;
import model.StationsSnapshot;

import util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncManager {

    /**
     * The static instance holds only the application context, which the constructor takes from
     * whatever context it is given.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SyncManager instance;

    private final LogHelper.TagBuilder logger = LogHelper.create("SyncManager");
    
    private final Context context;
    private final SyncStatusStore snapshotStore;
    private final StationRepository stationsSync;
    private final SyncQueueDao syncQueue;
    
    /**
     * Each executor runs its tasks one at a time in submission order; a step that calls runSync,
     * processQueue or flushQueue hands work to another executor and returns immediately.
     */
    private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("SyncTask"));
    private final ExecutorService queueExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("SyncQueueTask"));
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("SyncDbTask"));

    /**
     * Created lazily by getGson with serializeNulls, so null fields are written as JSON nulls in
     * queued payloads.
     */
    private Gson gson; // do not use directly, use getGson()

    /**
     *  SYNC_STATE_IDLE
     *  - no running actions, ready for new requests
     */
    static final int SYNC_STATE_IDLE = 0x1;

    /**
     *  SYNC_STATE_NETWORK_CHECK
     *  - checking local queue or favorites before sync
     */
    static final int SYNC_STATE_NETWORK_CHECK = 0x2;

    /**
     *  SYNC_STATE_NETWORK_ADD
     *  - adding network requests
     */
    static final int SYNC_STATE_NETWORK_ADD = 0x3;

    /**
     *  SYNC_STATE_NETWORK_DELETE
     *  - delete network requests
     */
    static final int SYNC_STATE_NETWORK_DELETE = 0x4;

    /**
     *  SYNC_STATE_ENQUEUE_ORDER
     *  - add current order to queue
     */
    static final int SYNC_STATE_ENQUEUE_ORDER = 0x5;

    /* Sync queue scope and actions */
    private static final int SYNC_QUEUE_SCOPE = 1;
    /**
     * Action codes stored in each queue item and matched against the action parsed from the
     * intent; 1, 5 and 6 are further intent actions handled only in handleIntent.
     */
    private static final int SYNC_QUEUE_ACTION_ORDER = 4;
    private static final int SYNC_QUEUE_ACTION_ADD = 2;
    private static final int SYNC_QUEUE_ACTION_DELETE = 3;

    public interface SyncListener {
        void onFinished();
    }

    /**
     * Outcome hooks for processQueue: onCancel when the user is not logged in, onError when
     * reading the queue or any request throws, onSuccess when every queued item was processed.
     */
    interface SyncCallback {
        void onCancel();
        void onError();
        void onSuccess();
    }

    private SyncListener listener;
    /**
     * Current step, one of the SYNC_STATE constants; written from the executors, the callback
     * classes and finishSync, and read through getState.
     */
    int state = SYNC_STATE_IDLE;

    public SyncManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.snapshotStore = new SyncStatusStore(this.context);

        this.stationsSync = new StationRepository();
        this.stationsSync.setContext(this.context);

        this.syncQueue = new SyncQueueDao();
        this.syncQueue.setContext(this.context);
    }

    /**
     * Double-checked creation: the manager is built outside the lock, and if another thread has
     * already published an instance the new one is discarded and the existing one returned.
     */
    public static SyncManager getInstance(@NonNull Context context) {
        if (instance == null) {
            SyncManager createdInstance = new SyncManager(context);
            synchronized (RadioApi.class) {
                if (instance == null) {
                    instance = createdInstance;
                }
            }
        }
        return instance;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().create();
        }
        return gson;
    }

    /**
     * Force action finished
     */
    private void resetState() {
        // Only the state changes; the queue, the executors and the listener are left as they are.
        state = SYNC_STATE_IDLE;
        isOnline();
    }

    /**
     * Reads every queued item ordered by timestamp so actions replay in the order they were
     * enqueued. An empty table yields an empty list; a null cursor or a failed moveToFirst throws
     * RuntimeException, which processQueue turns into onError.
     */
    private ArrayList<SyncQueueItem> loadQueue() {
        Cursor queueCursor = syncQueue.rawQuery(null, null, null, "timestamp ASC");
        if (queueCursor != null) {
            if (queueCursor.getCount() > 0) {
                if (queueCursor.moveToFirst()) {
                    ArrayList<SyncQueueItem> result = new ArrayList<>();
                    do {
                        SyncQueueItem queueItem = BaseEntry.fromCursor(queueCursor, SyncQueueItem.class);
                        result.add(queueItem);
                    } while (queueCursor.moveToNext());
                    queueCursor.close();

                    return result;
                } else {
                    queueCursor.close();
                    throw new RuntimeException("Select sync queue error (moveToFirst)");
                }
            }
            queueCursor.close();
            return new ArrayList<>();
        } else {
            throw new RuntimeException("Select sync queue error");
        }
    }


    /**
     * Online here means the stored user is logged in; connectivity is not checked. runSync,
     * processQueue and pushFavorites gate on this before scheduling any work.
     */
    public boolean isOnline() {
        return UserManager.getInstance().loadUserData(context).isLoggedIn();
    }

    /* ##################################################################### */
    /* Action methods                                                        */
    /* ##################################################################### */

    /**
     * Add stations to user playlist
     */
    private void addStations(@Nullable SyncCallback callback, Station... stations) {
        // Stations are converted to StationStream entries inside the sync task; e.g. two stations
        // become a two-element JSON array stored as one ADD item, and a null array stores an empty
        // array.
        final Station[] finalStations = stations;
        runSync(() -> {
            state = SYNC_STATE_NETWORK_ADD;

            ArrayList<StationStream> list = new ArrayList<>();
            if (finalStations != null) {
                for (Station station : finalStations) {
                    list.add(StationStream.fromStationsItem(station));
                }
            }
            // The action is persisted before it is sent, so a failed request leaves it queued for
            // the next flush.
            enqueueAction(
                    SYNC_QUEUE_SCOPE,
                    SYNC_QUEUE_ACTION_ADD,
                    getGson().toJson(list)
            );

            // Sending happens on queueExecutor; the callback, if any, decides which step follows
            // the upload.
            processQueue(callback);
        }, SYNC_QUEUE_ACTION_ADD);
    }

    /**
     * Delete stations from user playlist
     * @param stations List of stations to delete
     */
    private void deleteStations(Station... stations) {
        // Stores only each station's URI form; no callback is passed, so no SyncResult is posted
        // and the outcome shows only through the listener's finish notification.
        final Station[] finalStations = stations;
        runSync(() -> {
            state = SYNC_STATE_NETWORK_DELETE;

            ArrayList<StationUri> list = new ArrayList<>();
            for (Station station : finalStations) {
                list.add(StationUri.fromStationsItem(station));
            }
            enqueueAction(
                    SYNC_QUEUE_SCOPE,
                    SYNC_QUEUE_ACTION_DELETE,
                    getGson().toJson(list)
            );

            processQueue(null);
        }, SYNC_QUEUE_ACTION_DELETE);
    }

    /**
     * Sends queued actions to the server
     * @param callback Called callbacks on succeed/failed queue
     */
    private void processQueue(@Nullable SyncCallback callback) {
        // When not logged in nothing is read or sent: the callback gets onCancel and the sync is
        // finished immediately on the calling thread.
        if (isOnline()) {
            queueExecutor.execute(() -> {
                try {

                    RadioApi client = RadioApi.with(context);
                    // Each item is marked finished only after its request succeeds; a failure
                    // throws out of the loop, leaving that item and all later ones queued while
                    // earlier ones stay finished.
                    ArrayList<SyncQueueItem> queue = loadQueue();
                    if (!queue.isEmpty()) {
                        for (SyncQueueItem item : queue) {
                            switch (item.scope) {
                                case SYNC_QUEUE_SCOPE: {
                                    switch (item.action) {
                                        case SYNC_QUEUE_ACTION_ADD: {
                                            UserStationsAddedResponse response = client.userStationsAdded(item.data);
                                            if (!response.isSuccess()) {
                                                throw new RuntimeException("Non success SyncAction.ADDED response");
                                            } else {
                                                SnapshotData responseData = response.getData();
                                                // The returned snapshot id is stored under
                                                // stations/add; a missing id leaves the stored value
                                                // unchanged.
                                                if (responseData != null && responseData.snapshot_id != null) {
                                                    snapshotStore.setStatus("stations", "add", responseData.snapshot_id);
                                                }
                                            }
                                            break;
                                        }
                                        case SYNC_QUEUE_ACTION_DELETE: {
                                            StationsSnapshot dataObject = new StationsSnapshot();
                                            // Delete requests carry the last stored delete
                                            // snapshot id and the item's JSON decoded back into
                                            // StationUri objects rather than the raw string.
                                            dataObject.snapshot_id = snapshotStore.getStatus("stations", "delete");
                                            dataObject.items = getGson().fromJson(item.data, new TypeToken<List<StationUri>>() {
                                            }.getType());
                                            UserStationsDeletedResponse response = client.userStationsDeleted(dataObject);
                                            if (!response.isSuccess()) {
                                                throw new RuntimeException("Non success SyncAction.DELETED response");
                                            } else {
                                                SnapshotUpdateData data = response.getData();
                                                if (data != null && data.snapshot_id != null) {
                                                    snapshotStore.setStatus("stations", "delete", data.snapshot_id);
                                                }
                                            }
                                            break;
                                        }
                                        // Reorder sends the stored JSON as is and checks only the
                                        // success flag.
                                        case SYNC_QUEUE_ACTION_ORDER: {
                                            if (!client.userStationsOrder(item.data).isSuccess()) {
                                                throw new RuntimeException("Non success SyncAction.ORDER response");
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            // Reached for each item the switches let through, including one whose
                            // scope or action matches no case, so such an item leaves the queue
                            // without a request.
                            syncQueue.syncQueueItemFinished(item);
                        }
                    }

                    // onSuccess runs on queueExecutor, so follow-up steps it starts, such as
                    // flushQueue or fetchUserStations, are submitted from this thread.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (Exception e) {
                    // Any exception, including network or JSON errors, is logged and reported as
                    // onError instead of escaping the executor task.
                    Logger.logError(e);
                    if (callback != null) {
                        callback.onError();
                    }
                }
                // Runs after the callback in every branch, so state returns to idle and the
                // listener is notified when this task ends, even if the callback has already
                // scheduled further work.
                finishSync();
            });
        } else {
            if (callback != null) {
                callback.onCancel();
            }
            finishSync();
        }
    }

    /**
     * Insert new item to queue
     */
    private void enqueueAction(int scope, int action, String data) {
        // Each call adds a new row; identical payloads are not merged, so two orders queued before
        // a flush are both sent.
        syncQueue.insert(SyncQueueItem.newInstance(scope, action, data));
    }

    /**
     * Picks up favorites from DB and add its to queue, then call processQueue
     */
    private void enqueueFavorites() {
        // Captures the current favorites order as StationLink JSON and queues it as one ORDER
        // action. With no favorites the state goes straight back to idle without queuing, sending
        // or notifying the listener.
        runSync(() -> {
            state = SYNC_STATE_ENQUEUE_ORDER;
            ArrayList<Station> favItems = this.stationsSync.selectFavStationsOrdered();
            if (!favItems.isEmpty()) {
                ArrayList<StationLink> items = new ArrayList<>();
                for (Station item : favItems) {
                    items.add(StationLink.fromStationsItem(item));
                }
                enqueueAction(SYNC_QUEUE_SCOPE, SYNC_QUEUE_ACTION_ORDER, getGson().toJson(items));
                processQueue(null);
            } else {
                state = SYNC_STATE_IDLE;
            }
        }, SYNC_QUEUE_ACTION_ORDER);
    }

    /**
     * Request user stations with main sync event
     */
    final void fetchUserStations() {
        // Downloads the server station list, merges it into the local store, then posts
        // RESULT_SUCCESS and finishes the sync.
        runSync(() -> {
            RadioApi client = RadioApi.with(context);
            ApiResult stationsResponse = client.userStations();
            if (stationsResponse.isSuccess()) {
                PlaylistResponse data = (PlaylistResponse) stationsResponse.getData();
                if (data != null && data.items != null) {
                    // The main snapshot id is saved only when the local merge returns true, so an
                    // unsuccessful merge keeps the previous id.
                    if (stationsSync.syncStations(data.items)) {
                        snapshotStore.setStatus("stations", "main", data.snapshot_id);
                    }
                }
            }
            SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_SUCCESS));
            finishSync();
        }, 6);
    }

    /* ##################################################################### */
    /* State methods                                                         */
    /* ##################################################################### */

    public synchronized void setListener(@Nullable SyncListener listener) {
        // A null listener turns finish notifications off.
        this.listener = listener;
    }

    final void finishSync() {
        // Idle is set at once on the calling thread; the notification is posted to the main thread
        // and reads listener again there, so a listener cleared in between is not called.
        state = SYNC_STATE_IDLE;
        if (listener != null) {
            ThreadUtils.runOnMainThread(() -> {
                SyncListener syncListener = listener;
                if (syncListener != null) {
                    syncListener.onFinished();
                }
            });
        }
    }

    /**
     * Runs the action when the user is logged in, otherwise reports not logged state
     */
    private synchronized void runSync(Runnable syncAction, int actionType) {
        // When not logged in, RESULT_NOT_LOGGED is posted and the sync finished at once; the
        // action never runs, so any callback it carries is never invoked.
        if (isOnline()) {
            syncExecutor.execute(syncAction);
        } else {
            SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_NOT_LOGGED));
            finishSync();
        }
    }

    /**
     * Sends pending queue, or fetches user stations when the queue is empty
     */
    final void flushQueue() {
        // The queue count is read on dbExecutor; with zero pending rows the server list is
        // downloaded directly, otherwise the queue is sent first and QueueSyncCallback downloads
        // afterwards.
        dbExecutor.execute(() -> {
            state = SYNC_STATE_NETWORK_CHECK;
            if (syncQueue.getCountRaw(null, null) == 0) {
                // empty queue: make main stations sync request
                fetchUserStations();
            } else {
                processQueue(new QueueSyncCallback(this));
            }
        });
    }

    /**
     * Push stations from local DB to server
     */
    private void pushFavorites() {
        // When logged out nothing happens at all: no event is posted and finishSync is not called.
        // Otherwise, e.g. three local favorites are uploaded as one ADD item and
        // FavoritesSyncCallback then flushes the queue; with none the queue is flushed directly.
        if (isOnline()) {
            dbExecutor.execute(() -> {
                state = SYNC_STATE_NETWORK_CHECK;
                ArrayList<Station> locals = stationsSync.selectFavStationsOrdered();
                if (!locals.isEmpty()) {
                    Station[] items = locals.toArray(new Station[0]);
                    addStations(new FavoritesSyncCallback(this), items);
                } else {
                    flushQueue();
                }
            });
        }
    }

    /* ##################################################################### */
    /* Service methods                                                       */
    /* ##################################################################### */

    /**
     * Parse intent
     * @param intent Actions received from UI
     */
    public void handleIntent(Intent intent) {
        SyncRequest.getSource(intent);
        // Only scope 1 is handled; any other scope, or an action matching no case, is ignored.
        int scope = SyncRequest.getScope(intent);
        int actionType = SyncRequest.parseActionType(intent);
        Station[] stations = SyncRequest.parseStations(intent);

        switch (scope) {
            case SYNC_QUEUE_SCOPE: {
                switch (actionType) {
                    case SYNC_QUEUE_ACTION_ORDER: {
                        enqueueFavorites();
                        break;
                    }
                    case SYNC_QUEUE_ACTION_ADD: {
                        // Add and delete need stations parsed from the intent; without them the
                        // request is dropped.
                        if (stations != null) {
                            this.addStations(null, stations);
                        }
                        break;
                    }
                    case SYNC_QUEUE_ACTION_DELETE: {
                        if (stations != null) {
                            deleteStations(stations);
                        }
                        break;
                    }
                    // Action 5 forces the state back to idle without touching the queue or
                    // notifying the listener.
                    case 5: {
                        resetState();
                        break;
                    }
                    // Action 6 runs the flush: pending items are sent if there are any, then the
                    // server list is downloaded.
                    case 6: {
                        flushQueue();
                        break;
                    }
                    // Action 1 starts the full chain, beginning with uploading local favorites.
                    case 1: {
                        pushFavorites();
                        break;
                    }
                }
                break;
            }
        }
    }

    public int getState() {
        return state;
    }
}
