/*
 * Gives asynchronous access to the stations table, where a row counts as a favourite exactly when
 * its position column is non-null, and favourites are ordered by position. Most methods pass a
 * selection built from StationsItem field constants to TableProto's selectAsync, rawQueryAsync,
 * updateAsync or insertAsync and answer through the listener interfaces declared here.
 * changeFavStatus toggles a station by reading its row, then either clears position or gives it
 * MAX(position)+1, inserting the row when it is absent; updateFavItemsPosition rewrites the
 * positions from a list. getNextFav and getPrevFav walk the favourites in position order on a
 * background thread and wrap around at either end.
 */
package com.hv.galsarel.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hv.galsarel.events.FavouriteEvent;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.AsyncQueryHandlerHv;
import com.hv.galsarel.proto.data.DataTableAnnotation;
import com.hv.galsarel.proto.data.ItemProto;
import com.hv.galsarel.proto.data.TableProto;
import com.hv.galsarel.proto.data.UpdateCallback;
import com.hv.galsarel.proto.NamedAsyncTask;
import com.hv.galsarel.services.PlayerService;

import java.util.ArrayList;
import java.util.List;

@DataTableAnnotation(
        name = "stations",
        itemClass = StationsItem.class
)
public class StationsTable extends TableProto<StationsItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(1);
    }

    //region Callbacks

    public interface OnAssertSucceededListener {
        /**
         * Receives the station parsed from the provider's assertStation result, which can differ
         * from the item passed in.
         */
        void onAssertSucceeded(StationsItem station);
    }

    public interface OnAssertFailedListener {
        /**
         * Receives the item originally passed to assertStation, because no station could be read
         * from the provider's result.
         */
        void onAssertFailed(StationsItem station);
    }

    public interface OnFavChangedListener {
        /**
         * isFav is the state after the toggle: true once the station is added, false once it is
         * removed.
         */
        void onFavChanged(boolean isFav);
    }

    public interface OnCountResultListener {
        void onCountResult(int count);
    }

    public interface OnPositionsUpdatedListener {
        void onPositionsUpdated();
    }

    public interface OnStationResultListener {
        /**
         * getNextFav and getPrevFav call this only with non-null items.
         */
        void onStationResult(@Nullable StationsItem item);
    }

    //endregion

    //region Select Methods

    public void getCountStationsAsync(final OnCountResultListener listener) {
        // Counts favourites as the number of rows whose position is non-null.
        selectAsync(StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL ", new String[]{},
                null, new OnSelectResultCursor() {
                    @Override
                    public void onResult(Cursor res) {
                        // moveToFirst is false on an empty result, so when there are no favourites
                        // the listener is not called at all.
                        if (res != null && res.moveToFirst()) {
                            int count = res.getCount();
                            if (listener != null) {
                                listener.onCountResult(count);
                            }
                        }
                        // Closed outside the first check so that an empty but non-null cursor is
                        // released too.
                        if (res != null) {
                            res.close();
                        }
                    }
                });
    }

    //endregion

    //region Insert Methods

    public void assertStation(@NonNull final StationsItem item,
                              @Nullable final OnAssertSucceededListener succeededListener,
                              @Nullable final OnAssertFailedListener failedListener) {
        // Everything runs inside a Runnable posted to the main handler, so the query handler is
        // constructed on that handler's thread, whichever thread calls assertStation.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AsyncQueryHandlerHv handler = new AsyncQueryHandlerHv(getContext().getContentResolver()) {
                    @Override
                    protected void onRawComplete(int token, Object cookie, Bundle extra) {
                        // Success needs both a result bundle and a StationsItem parsed from it; a
                        // null bundle and an unparseable one both report failure with the caller's
                        // original item.
                        if (extra != null) {
                            StationsItem station = ItemProto.fromBundle(extra, StationsItem.class);
                            if (station != null) {
                                if (succeededListener != null) {
                                    succeededListener.onAssertSucceeded(station);
                                }
                            } else {
                                if (failedListener != null) {
                                    failedListener.onAssertFailed(item);
                                }
                            }
                        } else {
                            if (failedListener != null) {
                                failedListener.onAssertFailed(item);
                            }
                        }
                    }
                };
                Bundle args = new Bundle();
                // The item travels to the provider as a Bundle, and the call is addressed by the
                // method name "assertStation" at this table's URI; onRawComplete ignores the token
                // and the cookie.
                item.saveToBundle(args);
                handler.startRaw(0, null, getProviderUri(), "assertStation",
                        null, args);
            }
        });
    }

    //endregion

    //region Update Methods

    public void updateStationAsync(@NonNull StationsItem item, String[] updateFields) {
        updateStationAsync(item, updateFields, null);
    }

    public void updateStationAsync(@NonNull StationsItem item, String[] updateFields,
                                   @Nullable UpdateCallback callback) {
        // Does nothing, not even calling the callback, when the item has no id, since the row is
        // matched by id alone. updateFields limits which columns are written.
        if (item.id != null) {
            updateAsync(item, updateFields, callback, StationsItem.FIELD_STATIONS_ID + "=?",
                    new String[]{item.id.toString()});
        }
    }

    /**
     * Renumbers favourites from the list's order: only StationsItem entries take a number,
     * starting at 0, and other objects are skipped without using one. For example, [header, A,
     * header, B, C] gives A=0, B=1, C=2. The items are changed in place on the calling thread
     * before the background write starts.
     */
    public void updateFavItemsPosition(List<Object> list, @Nullable final OnPositionsUpdatedListener callback) {
        long startTime = System.currentTimeMillis();

        final List<Object> favItems = new ArrayList<>();
        long counter = 0;
        for (Object o : list) {
            if (o instanceof StationsItem) {
                ((StationsItem) o).position = counter;
                counter++;

                favItems.add(o);
            }
        }

        // batchUpdate runs off the main thread. The player service is notified and the callback is
        // fired from onPostExecute, only after the batch write returns.
        new NamedAsyncTask("UpdateFavItems Task") {
            @Override
            protected void onPostExecute(Object o) {
                onUpdateFinished((Void) o);
            }

            @Override
            public void backgroundJob() {
                batchUpdate(favItems);
            }

            protected void onUpdateFinished(Void aVoid) {
                PlayerService.notifyFavouritesChanged(getContext());
                if (callback != null)
                    callback.onPositionsUpdated();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void changeFavStatus(@NonNull final StationsItem item, @NonNull String actionSource,
                                @Nullable final OnFavChangedListener cb) {
        // A null id makes the whole call a no-op, and the listener is never called.
        if (item.id != null) {
            selectAsync(StationsItem.FIELD_STATIONS_ID + "=?",
                    new String[]{item.id.toString()}, null, new OnSelectResultCursor() {
                        @Override
                        public void onResult(Cursor res) {
                            if (res != null) {
                                if (res.moveToFirst()) {
                                    // An existing row decides the direction of the toggle: a
                                    // favourite is removed and a non-favourite is added. The
                                    // analytics event is recorded before the update starts and
                                    // uses the state read from the database, not from the passed
                                    // item.
                                    final StationsItem newItem = ItemProto.fromCursor(res, StationsItem.class);
                                    if (newItem != null) {
                                        com.analytics.tracker.Tracker.track(new FavouriteEvent(newItem, newItem.isFav() ? "Deleted" : "Added"));
                                        if (newItem.isFav()) {
                                            // Clearing position is what removes the favourite.
                                            // Only that column is written, matched by id, and cb
                                            // receives false once the update reports back.
                                            newItem.position = null;
                                            updateAsync(newItem,
                                                    new String[]{StationsItem.FIELD_STATIONS_POSITION},
                                                    new UpdateCallback() {
                                                        @Override
                                                        public void onUpdate(int res) {
                                                            if (cb != null) {
                                                                cb.onFavChanged(false);
                                                            }
                                                        }
                                                    }, StationsItem.FIELD_STATIONS_ID +
                                                            "=?", new String[]{newItem.id.toString()});
                                        } else {
                                            // Appends the station after the current last
                                            // favourite: with positions 0, 1 and 4 in use, MAX
                                            // gives 4 and the new position is 5. The 0L default is
                                            // kept only when the cursor returns no row.
                                            rawQueryAsync(new String[]{"MAX(" + StationsItem.FIELD_STATIONS_POSITION + ") as max_pos"},
                                                    StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL ", null, null,
                                                    new OnSelectResultCursor() {
                                                        @Override
                                                        public void onResult(Cursor res) {
                                                            newItem.position = 0L;
                                                            if (res.moveToFirst()) {
                                                                newItem.position = res.getLong(0) + 1;
                                                            }
                                                            res.close();
                                                            updateAsync(newItem,
                                                                    new String[]{StationsItem.FIELD_STATIONS_POSITION},
                                                                    new UpdateCallback() {
                                                                        @Override
                                                                        public void onUpdate(int res) {
                                                                            if (cb != null) {
                                                                                cb.onFavChanged(true);
                                                                            }
                                                                        }
                                                                    }, StationsItem.FIELD_STATIONS_ID +
                                                                            "=?", new String[]{newItem.id.toString()});
                                                        }
                                                    });
                                        }
                                    } else {
                                        // A row that exists but cannot be parsed is added as a new
                                        // favourite from the passed item, with no analytics event
                                        // and no callback.
                                        addToFavAsNewAsync(item);
                                    }
                                } else {
                                    // When no row has this id, the passed item is inserted as a
                                    // favourite. The event is tracked and cb(true) is called
                                    // straight away, before the insert started by
                                    // addToFavAsNewAsync has finished.
                                    addToFavAsNewAsync(item);
                                    com.analytics.tracker.Tracker.track(new FavouriteEvent(item, "Added"));
                                    if (cb != null) {
                                        cb.onFavChanged(true);
                                    }
                                }
                                // Closed only after the branches, because newItem has already been
                                // copied out of it; the nested queries use their own cursors.
                                res.close();
                            }
                        }
                    });
        }
    }


    //endregion

    //region Private Methods

    private void addToFavAsNewAsync(@NonNull final StationsItem item) {
        // Sets item.position to one past the highest favourite position and then inserts the item,
        // which is changed in place. The insert starts only after the MAX query returns, so the
        // two steps keep their order, and no callback reports the insert's result.
        rawQueryAsync(new String[]{"MAX(" + StationsItem.FIELD_STATIONS_POSITION + ") as max_pos"},
                StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL ", null, null,
                new OnSelectResultCursor() {
                    @Override
                    public void onResult(Cursor res) {
                        item.position = 0L;
                        if (res.moveToFirst()) {
                            item.position = res.getLong(0) + 1;
                        }
                        res.close();
                        insertAsync(item, null);
                    }
                });
    }

    //endregion

    //region Random

    public void selectRandomAsync(long excludeStationId, int limit, OnSelectResultCursor cb) {
        // Picks up to limit random favourites other than excludeStationId; the ordering argument
        // carries both RANDOM() and the LIMIT clause. With limit 3 and only two other favourites,
        // two rows come back.
        selectAsync(StationsItem.FIELD_STATIONS_POSITION + " NOT NULL AND " + StationsItem.FIELD_STATIONS_ID + "<>?",
                new String[]{Long.toString(excludeStationId)}, "RANDOM() LIMIT " + limit, cb);
    }

    public void selectRandomAsync(long excludeStationId, OnSelectResultCursor cb) {
        // Same as the overload above, with limit 1.
        selectAsync(StationsItem.FIELD_STATIONS_POSITION + " NOT NULL AND " + StationsItem.FIELD_STATIONS_ID + "<>?",
                new String[]{Long.toString(excludeStationId)}, "RANDOM() LIMIT 1", cb);
    }

    //endregion

    //region Finders

    public void getNextFav(@Nullable final StationsItem current, @Nullable final OnStationResultListener cb) {
        // Runs the lookup on the thread pool, with the current station as the single parameter,
        // and hands the result back through onPostExecute.
        new AsyncTask<StationsItem, Void, StationsItem>() {
            @Override
            protected StationsItem doInBackground(StationsItem... params) {
                StationsItem res = null;
                StationsItem next = params[0];
                // With no current station, the favourite with the lowest position is returned.
                if (next == null) {
                    Cursor cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL", null, StationsItem.FIELD_STATIONS_POSITION + " ASC");
                    if (cursor.moveToFirst()) {
                        res = ItemProto.fromCursor(cursor, StationsItem.class);
                    }
                    cursor.close();
                } else {
                    // A current station without a position is treated as position -1, so the first
                    // favourite found above it is the lowest non-negative one.
                    String pos = next.position == null ? "-1" : next.position.toString();
                    // Looks for the nearest higher position and wraps to the lowest one when none
                    // exists. For positions 0, 1 and 2 and a current station at 2, nothing is
                    // above 2, so the result is the station at 0.
                    Cursor cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + ">?", new String[]{pos}, StationsItem.FIELD_STATIONS_POSITION + " ASC");
                    if (cursor.moveToFirst()) {
                        res = ItemProto.fromCursor(cursor, StationsItem.class);
                    } else {
                        // The first cursor is closed before the variable is reused, so the close
                        // after the branch releases the second one.
                        cursor.close();
                        cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL", null, StationsItem.FIELD_STATIONS_POSITION + " ASC");
                        if (cursor.moveToFirst()) {
                            res = ItemProto.fromCursor(cursor, StationsItem.class);
                        }
                    }
                    cursor.close();
                }
                return res;
            }

            @Override
            protected void onPostExecute(StationsItem aLong) {
                deliver(aLong);
            }

            protected void deliver(StationsItem item) {
                // A null result, meaning no favourite was found, is dropped and cb is not called.
                if (item != null && cb != null) {
                    cb.onStationResult(item);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
    }

    public void getPrevFav(@Nullable final StationsItem current, @Nullable final OnStationResultListener cb) {
        new AsyncTask<StationsItem, Void, StationsItem>() {
            @Override
            protected StationsItem doInBackground(StationsItem... params) {
                StationsItem res = null;
                StationsItem prev = params[0];
                // Mirrors getNextFav: it searches for the nearest lower position in descending
                // order and wraps to the highest position when none is lower. For positions 0, 1
                // and 2 and a current station at 0, the result is the station at 2.
                if (prev != null && prev.position != null) {
                    Cursor cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + "<?", new String[]{prev.position.toString()}, StationsItem.FIELD_STATIONS_POSITION + " DESC");
                    if (cursor.moveToFirst()) {
                        res = ItemProto.fromCursor(cursor, StationsItem.class);
                    } else {
                        cursor.close();
                        cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL", null, StationsItem.FIELD_STATIONS_POSITION + " DESC");
                        if (cursor.moveToFirst()) {
                            res = ItemProto.fromCursor(cursor, StationsItem.class);
                        }
                    }
                    cursor.close();
                } else {
                    // With no current station or no position, the lowest favourite is returned,
                    // the same starting point as getNextFav.
                    Cursor cursor = rawQuery(null, StationsItem.FIELD_STATIONS_POSITION + " IS NOT NULL", null, StationsItem.FIELD_STATIONS_POSITION + " ASC");
                    if (cursor.moveToFirst()) {
                        res = ItemProto.fromCursor(cursor, StationsItem.class);
                    }
                    cursor.close();
                }
                return res;
            }

            @Override
            protected void onPostExecute(StationsItem aLong) {
                deliver(aLong);
            }

            protected void deliver(StationsItem item) {
                if (item != null && cb != null) {
                    cb.onStationResult(item);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
    }

    //endregion

}
