/*
 * Reads and writes stream stations through the app's content provider, building on the
 * ContentTable base, which supplies the query, insert, update and executor helpers. Each operation
 * either runs synchronously on the caller's thread or is handed to runOnExecutor, with results
 * posted back to the main looper through the listener interfaces. A station counts as a favorite
 * when its position column is non-null; the favorite queries order by that column, and the
 * renumbering methods reassign it from 1 upward. Changes to favorites also build and send a
 * SyncRequest, and some methods notify content observers of this URI and related provider URIs.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.NamedBackgroundTask;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ConditionalValues;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;
import com.hv.galsarel.proto.data.UpdateListener;
import com.hv.galsarel.services.PlayerService;

import java.util.ArrayList;
import java.util.List;

import app.cover.StringUtils;
import app.cover.VariousHelper;
import app.remote.RemoteProbe;
import app.remote2.PlaylistResponse;
import app.remote2.Station.StreamEntry;
import app.remote2.Station.StreamItem;
import app.remote2.UrisResponse;
import events.FavoriteChangeEvent;
import logging2.Logger;
import sync.SyncRequest;
import model.StationUri;

/**
 * Binds this repository to the stations table, with Station as the row type.
 */
@Table(name = "stations", itemClass = Station.class)
public class StationRepository extends ContentTable<Station> {

    /**
     * Receives the station as the provider stored it, not the instance that was passed in.
     */
    public interface AssertListener {
        void onAssert(Station station);
    }

    /**
     * Receives the caller's original station when the provider call throws or returns nothing
     * usable.
     */
    public interface AssertErrorListener {
        void onAssertError(Station station);
    }

    /**
     * Receives the station object that was prepared, even if the database write failed.
     */
    public interface AddUserStationListener {
        void onAddUserStation(@Nullable Station station);
    }

    public interface GetStationListener {
        void onGetStation(@Nullable Station station);
    }

    /**
     * Receives null when no row matched the uri.
     */
    public interface StationSelectListener {
        void onStationSelect(@Nullable Station station);
    }

    /**
     * Receives the favorite state read from the station the provider returned.
     */
    public interface FavStatusListener {
        void onFavStatusChanged(boolean isFav);
    }

    public interface FavPositionsListener {
        void onUpdateFavPositionsFinish();
    }

    @Override
    public Uri getProviderUri() {
        // Every call, query and notification in this class goes through this stations URI unless
        // another provider URI is named.
        return DataContentProvider.getContentUri(DataContentProvider.STATIONS);
    }

    /**
     * Delegates with replace set to false, so the provider gets "override" = false.
     */
    public void assertStation(@NonNull final Station station, @Nullable final AssertListener assertListener, @Nullable final AssertErrorListener assertErrorListener) {
        assertStation(station, assertListener, assertErrorListener, false);
    }

    /**
     * Serializes the station into a Bundle and calls the provider's "assertStation" method on the
     * executor. Each listener is posted to the main thread, so callers may touch UI from them.
     */
    public void assertStation(@NonNull final Station station, @Nullable final AssertListener assertListener, @Nullable final AssertErrorListener assertErrorListener, final boolean replace) {
        runOnExecutor(() -> {

            final Handler uiThread = new Handler(Looper.getMainLooper());

            Bundle result = null;

            Bundle input = new Bundle();
            station.saveToBundle(input);
            input.putBoolean("override", replace);

            try {
                // A thrown exception is logged as a warning and leaves result null, which takes
                // the error branch below.
                result = getContext().getContentResolver().call(getProviderUri(), "assertStation", null, input);
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
            if (result == null) {
                if (assertErrorListener != null) {
                    uiThread.post(() -> assertErrorListener.onAssertError(station));
                }
            } else {
                // A non-null Bundle that cannot be turned back into a Station is also reported as
                // an error, with the original station.
                final Station assertedStation = BaseEntry.fromBundle(result, Station.class);
                if (assertedStation != null) {
                    if (assertListener != null) {
                        uiThread.post(() -> assertListener.onAssert(assertedStation));
                    }
                } else {
                    if (assertErrorListener != null) {
                        uiThread.post(() -> assertErrorListener.onAssertError(station));
                    }
                }
            }
        });
    }

    /**
     * Inserts the station only when no row with its uri exists yet. The listener fires in every
     * case: with the stored station, with the original station when asserting fails, or with the
     * passed-in station (not the stored row) when one already exists.
     */
    public void assertStationIfEmpty(@NonNull final Station station, @Nullable final AssertListener assertListener) {
        selectStationAsync(station.uri, result -> {
            if (result == null) {
                assertStation(station, assertedStation -> {
                    if (assertListener != null) {
                        assertListener.onAssert(assertedStation);
                    }
                }, failedStation -> {
                    if (assertListener != null) {
                        assertListener.onAssert(failedStation);
                    }
                });
            } else {
                if (assertListener != null) {
                    assertListener.onAssert(station);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. Any exception is logged and swallowed, so the
     * caller cannot tell whether the write happened.
     */
    public void assertStationSynchronized(@NonNull Station station) {
        try {
            ContentValues cv = station.toContentValues(true);
            // The columns removed here belong to the local copy (favorite position, chosen stream,
            // colors and similar). Removing them keeps an update by uri from overwriting them.
            cv.remove("position");
            cv.remove("stream_bitrate");
            cv.remove("stream_bitrate_label");
            cv.remove("stream_label");
            cv.remove("stream_url");
            cv.remove("stream_url_label");
            cv.remove("stream_format");
            cv.remove("color_title");
            cv.remove("color_background");
            cv.remove("subname");
            cv.remove("is_hq_available");


            // Updates only the existing row that has the same uri. If no row matched, the full
            // station is inserted, including the columns removed above, and the new id is written
            // back to the station.
            int updatedRows = updateRaw(cv, "uri=?", new String[]{station.uri});
            if (updatedRows == 0) {
                station._id = insert(station);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Sends every playlist item to the provider's "syncStations" method as a Gson JSON string.
     * serializeNulls keeps null fields in the JSON, so they reach the provider as explicit nulls.
     */
    public boolean syncStations(List<PlaylistResponse.PlaylistItem> stations) {
        try {
            Bundle bundle = new Bundle();
            Gson gson = new GsonBuilder().serializeNulls().create();
            ArrayList<String> stationsJson = new ArrayList<>();
            for (PlaylistResponse.PlaylistItem i : stations) {
                stationsJson.add(gson.toJson(i));
            }
            bundle.putStringArrayList("stations", stationsJson);
            Bundle response = getContext().getContentResolver().call(getProviderUri(), "syncStations", null, bundle);
            // Returns true only when the provider answers with success = true. A missing Bundle, a
            // missing key or any exception gives false.
            return response != null && response.getBoolean("success", false);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends the provider two lists. toUpgrade holds JSON for each item in the response. toDelete
     * starts as a copy of localIds, and each returned item's id is removed from it. A null or
     * empty uris list skips the provider call and returns true.
     */
    public boolean upgradeStations(@NonNull UrisResponse response, @NonNull ArrayList<String> localIds) {
        if (response.uris != null && response.uris.size() > 0) {
            ArrayList<String> ids = new ArrayList<>(localIds);
            ArrayList<String> stationsJson = new ArrayList<>();
            Gson gson = new GsonBuilder().serializeNulls().create();
            for (UrisResponse.UriItem i : response.uris) {
                stationsJson.add(gson.toJson(i));
                ids.remove(i.id);
            }

            Bundle input = new Bundle();
            input.putStringArrayList("toDelete", ids);
            input.putStringArrayList("toUpgrade", stationsJson);


            Bundle result = getContext().getContentResolver().call(getProviderUri(), "upgradeStations", null, input);
            // The default of true means a Bundle without the "upgradeStations" key counts as
            // success. Only a null Bundle or an explicit false fails. Exceptions from the call are
            // not caught here.
            return result != null && result.getBoolean("upgradeStations", true);
        }
        return true;
    }

    /**
     * Returns null when the provider returns nothing or the call throws, so callers must handle
     * both null and an empty list.
     */
    @Nullable
    public ArrayList<String> getStationsIdToUpgrade() {
        try {
            Bundle result = getContext().getContentResolver().call(getProviderUri(), "getStationsIdToUpgrade", null, null);
            if (result != null) {
                return result.getStringArrayList("getStationsIdToUpgrade");
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Does nothing when the station has no uri, because the provider call is keyed by that uri.
     */
    public void changeFavStatus(@NonNull final Station station, @NonNull final String source, @Nullable final FavStatusListener listener, @Nullable String parentBlock) {

        if (station.uri == null) {
            return;
        }

        runOnExecutor(() -> {
            Bundle input = new Bundle();
            station.saveToBundle(input);

            try {
                // The provider receives the uri as the call argument and the station as extras,
                // and returns the station after the change. Its isFav() value, not the input's,
                // decides everything below.
                Bundle result = getContext().getContentResolver().call(getProviderUri(), "changeFavStatus", station.uri, input);

                Boolean isFav = null;
                if (result != null) {
                    final Station resultStation = BaseEntry.fromBundle(result, Station.class);
                    if (resultStation != null) {
                        isFav = resultStation.isFav();

                        // Sync type 2 is sent when the returned station is a favorite and type 3
                        // when it is not, always with scope 1. Observers are notified after that.
                        SyncRequest.builder()
                                .setScope(1)
                                .setType(isFav ? 2 : 3)
                                .setSource(parentBlock)
                                .setStations(resultStation)
                                .build().send(getContext());

                        notifyJoinedTablesChange();
                    }
                }

                // isFav stays null when the provider returned nothing or an unparseable Bundle. In
                // that case neither the event nor the listener fires. Exceptions are swallowed the
                // same way.
                if (isFav != null) {
                    final boolean addedToFav = isFav;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        app.log.Logger.dispatchMessage(new FavoriteChangeEvent(station, addedToFav ? "Added" : "Deleted"));
                        if (listener != null) {
                            listener.onFavStatusChanged(addedToFav);
                        }
                    });
                }
            } catch (Exception e) {
            }
        });

    }

    /**
     * Runs the uri query off the main thread and takes only the first matching row. The cursor is
     * closed before the listener is posted to the main thread.
     */
    public void selectStationAsync(@NonNull String uri, @Nullable StationSelectListener listener) {
        selectAsyncThread("uri=?", new String[]{uri}, null, cursor -> {
            Station station = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    station = BaseEntry.fromCursor(cursor, Station.class);
                }
                cursor.close();
            }
            if (listener != null) {
                Station finalStation = station;
                new Handler(Looper.getMainLooper()).post(() -> listener.onStationSelect(finalStation));
            }
        });
    }

    /**
     * Copies only stream_bitrate_label from the stored row with the same uri onto the given
     * station. No change is made when the uri is null, no row exists or the query throws.
     */
    public void assignLocalData(@NonNull Station station) {
        try {
            String uri = station.uri;
            if (uri != null) {
                Station localStation = selectOne("uri", uri);
                if (localStation != null) {
                    station.stream_bitrate_label = localStation.stream_bitrate_label;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Probes the stream URL on the executor before writing, then updates only name, stream_url,
     * stream_url_label and stream_type in the row that matches the uri. The listener is posted
     * whether or not the update succeeded.
     */
    public void updateUserStationAsync(@NonNull final Station station, @Nullable final AddUserStationListener listener) {
        runOnExecutor(() -> {
            station.stream_type = new RemoteProbe().probeImageType(station.stream_url);
            try {
                ContentValues cv = new ContentValues();
                cv.put("name", station.name);
                cv.put("stream_url", station.stream_url);
                cv.put("stream_url_label", station.stream_url_label);
                cv.put("stream_type", station.stream_type);
                updateRaw(cv, "uri=?", new String[]{station.uri});
            } catch (Exception e) {
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onAddUserStation(station);
                }
            });
        });
    }

    /**
     * Builds the station on the calling thread. Its uri comes from StationUri.createUri(streamUrl,
     * name), so adding the same URL and name again reaches the same row.
     */
    public void addUserStationAsync(@NonNull final String streamUrl, @NonNull final String name, @Nullable final String imageUrl, final boolean addToFav, final @Nullable String parentBlock, @Nullable final AddUserStationListener listener) {

        final Station station = new Station();
        station.name = name;
        station.stream_url = streamUrl;
        station.stream_bitrate = "";
        station.stream_format = "";
        station.logo_small = imageUrl;
        station.logo_medium = imageUrl;
        station.logo_large = imageUrl;
        station.uri = StationUri.createUri(streamUrl, name);
        runOnExecutor(() -> {
            int stationType = new RemoteProbe().probeImageType(station.stream_url);
            try {
                // Reusing an existing row's id and position turns a repeated add into an update
                // and keeps its favorite slot.
                Station existStation = selectOne("uri", station.uri);
                if (existStation != null) {
                    station._id = existStation._id;
                    station.position = existStation.position;
                }
                // Appends to the end of the favorites. With positions 1 to 5 stored, the query
                // yields 6. With no favorites, IFNULL yields 1, and 1 is also the fallback if the
                // cursor is empty.
                if (addToFav && station.position == null) {
                    long maxPosition = 1;
                    Cursor cursor = rawQuery(new String[]{"IFNULL(MAX(position) + 1, 1)"}, "position IS NOT NULL", null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            maxPosition = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    station.position = maxPosition;
                }
                station.stream_type = stationType;
                // A null id means no existing row was found above, so the station is inserted and
                // receives its new id.
                if (station._id == null) {
                    station._id = insert(station);
                } else {
                    update(station);
                }
            } catch (Exception e) {
            }

            // The listener is called on the main thread and the type 2 sync request follows it,
            // whether or not addToFav was set and even if the database write threw.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onAddUserStation(station);
                }

                SyncRequest.builder()
                        .setScope(1)
                        .setType(2)
                        .setSource(parentBlock)
                        .setStations(station)
                        .build().send(getContext());
            });
        });
    }

    /**
     * Returns one random favorite with no webplayer_url, excluding excludeUri when it is
     * non-empty. It runs synchronously and returns null when nothing matches or the query throws.
     */
    public Station selectRandom(@Nullable String excludeUri) {
        String selection = "position NOT NULL AND webplayer_url IS NULL ";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(excludeUri)) {
            selectionArgs = new String[]{excludeUri};
            selection += "AND uri<>?";
        }
        Station result = null;
        try {
            // The limit is appended to the sort-order argument, so the resulting ORDER BY clause
            // also carries "LIMIT 1".
            Cursor cursor = getContext().getContentResolver().query(getProviderUri(), null, selection, selectionArgs, "RANDOM() LIMIT " + 1);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = BaseEntry.fromCursor(cursor, Station.class);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only a null excludeUri drops the exclusion clause. An empty string is still bound as uri<>?,
     * unlike selectRandom, which treats an empty string as no exclusion. The cursor goes to the
     * listener unread.
     */
    public void selectRandomAsync(@Nullable String excludeUri, int limit, CursorResultListener cursorResultListener) {
        if (excludeUri == null) {
            selectAsyncThread("position NOT NULL AND webplayer_url IS NULL ", null, "RANDOM() LIMIT " + limit, cursorResultListener);
        } else {
            selectAsyncThread("position NOT NULL AND webplayer_url IS NULL AND uri<>?", new String[]{excludeUri}, "RANDOM() LIMIT " + limit, cursorResultListener);
        }
    }

    public void selectRandomAsync(String excludeUri, CursorResultListener cursorResultListener) {
        selectRandomAsync(excludeUri, 1, cursorResultListener);
    }

    /**
     * Unlike next and previous navigation, this list also includes favorites that have a
     * webplayer_url.
     */
    public ArrayList<Station> selectFavStationsOrdered() {
        return selectList("position NOT NULL", null, "position ASC");
    }

    /**
     * Finds the favorite with the next higher position, skipping stations with a webplayer_url,
     * and wraps to the lowest position at the end. With positions 1, 3 and 7, current 3 gives 7,
     * and current 7 finds nothing above and wraps to 1. A null station or position starts from the
     * lowest.
     */
    public Station getNextFav(@Nullable Station currentStation) {
        Station result = null;
        if (currentStation != null && currentStation.position != null) {
            // The cursor is ordered ascending, so its first row is the nearest higher position. If
            // rawQuery returns null, the method returns null without trying the wrap-around query.
            Cursor cursor = rawQuery(null, "position>? AND webplayer_url IS NULL ", new String[]{currentStation.position.toString()}, "position ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = BaseEntry.fromCursor(cursor, Station.class);
                    cursor.close();
                    return result;
                } else {
                    cursor.close();
                    cursor = rawQuery(null, "position IS NOT NULL AND webplayer_url IS NULL ", null, "position ASC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            result = BaseEntry.fromCursor(cursor, Station.class);
                        }
                        cursor.close();
                    }
                }
            }
            return result;
        } else {
            Cursor cursor = rawQuery(null, "position IS NOT NULL AND webplayer_url IS NULL ", null, "position ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = BaseEntry.fromCursor(cursor, Station.class);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs the lookup on the executor and calls the listener on the main thread only when a
     * station was found. With no eligible favorites the listener is never called.
     */
    public void getNextFav(@Nullable Station currentStation, @Nullable GetStationListener listener) {
        runOnExecutor(() -> {
            Station next = getNextFav(currentStation);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (next != null && listener != null) {
                    listener.onGetStation(next);
                }
            });
        });
    }

    /**
     * Mirrors getNextFav in descending order. With positions 1, 3 and 7, current 3 gives 1, and
     * current 1 wraps to 7.
     */
    public Station getPrevFav(@Nullable Station currentStation) {
        Station result = null;
        if (currentStation != null && currentStation.position != null) {
            Cursor cursor = rawQuery(null, "position<? AND webplayer_url IS NULL ", new String[]{currentStation.position.toString()}, "position DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = BaseEntry.fromCursor(cursor, Station.class);
                    cursor.close();
                    return result;
                } else {
                    cursor.close();
                    cursor = rawQuery(null, "position IS NOT NULL AND webplayer_url IS NULL ", null, "position DESC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            result = BaseEntry.fromCursor(cursor, Station.class);
                        }
                        cursor.close();
                    }
                }
            }
            return result;
        } else {
            // With no current position this orders ascending, so it returns the lowest favorite
            // just as getNextFav does.
            Cursor cursor = rawQuery(null, "position IS NOT NULL AND webplayer_url IS NULL ", null, "position ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = BaseEntry.fromCursor(cursor, Station.class);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Posts to the listener only for a non-null result, so no callback happens when no favorite
     * qualifies.
     */
    public void getPrevFav(@Nullable Station currentStation, @Nullable GetStationListener listener) {
        runOnExecutor(() -> {
            Station prev = getPrevFav(currentStation);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (prev != null && listener != null) {
                    listener.onGetStation(prev);
                }
            });
        });
    }

    /**
     * Numbers the Station elements of items 1, 2, 3 and so on, in list order. Other elements are
     * skipped and do not consume a number. For example, [A, header, B] gives A = 1 and B = 2. The
     * positions are set on the passed objects on the calling thread, before the batch write.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateFavItemsPosition(final boolean silent, @NonNull final List<?> items, @Nullable final FavPositionsListener listener, @Nullable String parentBlock) {

        final long start = System.currentTimeMillis();

        final List<Station> list = new ArrayList<>();

        long counter = 1;
        for (Object item : items) {
            if (item instanceof Station) {
                ((Station) item).position = counter;
                list.add((Station) item);
                counter++;
            }
        }

        // Writes the renumbered stations in one batch in backgroundJob. onPostExecute then
        // refreshes the player's favorites if the player is active, and sends the type 4 sync
        // unless silent, before calling the listener.
        new NamedBackgroundTask("UpdateFavItems Task") {
            @Override
            public void backgroundJob() {
                batchUpdate(list);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (VariousHelper.isPlayerActive(getContext())) {
                    PlayerService.executeOnService(PlayerService::refreshFavorites);
                }
                if (!silent) {
                    SyncRequest.builder()
                            .setScope(1)
                            .setType(4)
                            .setSource(parentBlock)
                            .build().send(getContext());
                }

                if (listener != null) {
                    listener.onUpdateFavPositionsFinish();
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    public void updateStationAsync(@NonNull Station station, String[] fields) {
        updateStationAsync(station, fields, null);
    }

    /**
     * Does nothing when the station has no uri, because the update is matched on uri.
     */
    public void updateStationAsync(@NonNull Station station, String[] fields, @Nullable UpdateListener listener) {
        if (station.uri != null) {
            // two trailing slots are left empty
            String[] updateFields = new String[fields.length + 2];
            int index = 0;
            for (String field : fields) {
                updateFields[index] = field;
                index++;
            }
            updateAsync(station, updateFields, listener, "uri=?", new String[]{station.uri});
        }
    }

    @NonNull
    public Station updateStationByApiData(app.remote2.Station stationData, boolean updatePreroll) {
        Station apiStation = Station.fromStationData(stationData);
        Station localStation = selectOne("uri", apiStation.uri);
        if (localStation != null) {
            localStation.name = apiStation.name;
            localStation.url = apiStation.url;
            localStation.tags = apiStation.tags;
            localStation.covers = apiStation.covers;
            localStation.label = apiStation.label;
            localStation.logo_small = apiStation.logo_small;
            localStation.logo_medium = apiStation.logo_medium;
            localStation.logo_large = apiStation.logo_large;
            localStation.stream_bitrate = apiStation.stream_bitrate;
            localStation.stream_format = apiStation.stream_format;
            localStation.web_slug = apiStation.web_slug;
            localStation.web_url = apiStation.web_url;
            localStation.description = apiStation.description;
            localStation.ads_banner = apiStation.ads_banner;
            localStation.ads_interstitial = apiStation.ads_interstitial;
            localStation.browser_url = apiStation.browser_url;
            localStation.browser_user_agent = apiStation.browser_user_agent;
            localStation.browser_autoload = apiStation.browser_autoload;
            localStation.webplayer_url = apiStation.webplayer_url;
            localStation.color_title = apiStation.color_title;
            localStation.color_background = apiStation.color_background;
            localStation.subname = apiStation.subname;
            localStation.is_hq_available = apiStation.hq_available ? 1 : 0;
            localStation.short_name = apiStation.short_name;

            // Only the columns listed here are written. Position, the local stream_label and
            // preroll_timestamp (unless updatePreroll is set) keep their stored values.
            ArrayList<String> fields = new ArrayList<>();
            fields.add("name");
            fields.add("url");
            fields.add("tags");
            fields.add("covers");
            fields.add("label");
            fields.add("stream_bitrate");
            fields.add("stream_bitrate_label");
            fields.add("stream_format");
            fields.add("logo_small");
            fields.add("logo_medium");
            fields.add("logo_large");
            fields.add("web_slug");
            fields.add("web_url");
            fields.add("description");
            fields.add("ads_banner");
            fields.add("ads_interstitial");
            fields.add("browser_autoload");
            fields.add("browser_url");
            fields.add("browser_user_agent");
            fields.add("webplayer_url");
            fields.add("color_title");
            fields.add("color_background");
            fields.add("subname");
            fields.add("is_hq_available");
            fields.add("short_name");
            if (updatePreroll) {
                localStation.preroll_timestamp = apiStation.preroll_timestamp;
                fields.add("preroll_timestamp");
            }

            // Picks the stream whose label equals the locally chosen stream_label, compared
            // null-safely. When a label is set and the streams list is present, the loop's first
            // match replaces the value from getStreamByLabel.
            StreamEntry selectedStream = stationData.getStreamByLabel(localStation.stream_label);
            if (localStation.stream_label != null && stationData.streams != null) {
                for (StreamEntry stream : stationData.streams) {
                    if (StringUtils.equalsNullSafe(localStation.stream_label, stream.label)) {
                        selectedStream = stream;
                        break;
                    }
                }
            }

            // stream_type becomes 2 if any item of any stream reports HLS. A row that was 2 but
            // now has no HLS item is reset to 0. When streams is null, stream_type is left alone.
            if (stationData.streams != null) {
                boolean hasHls = false;
                for (StreamEntry stream : stationData.streams) {
                    if (stream.items != null) {
                        for (StreamItem item : stream.items) {
                            if (item.isHLS()) {
                                hasHls = true;
                                break;
                            }
                        }
                    }
                }
                if (hasHls) {
                    fields.add("stream_type");
                    localStation.stream_type = 2;
                } else if (localStation.stream_type == 2) {
                    localStation.stream_type = 0;
                    fields.add("stream_type");
                }
            }

            // When the chosen label is no longer offered, stream_label is cleared in the row.
            // Otherwise the chosen stream's bitrate, label and format replace the values copied
            // from the API above.
            if (selectedStream == null) {
                fields.add("stream_label");
                localStation.stream_label = null;
            } else {
                localStation.stream_bitrate = selectedStream.bitrate;
                localStation.stream_bitrate_label = selectedStream.label;
                localStation.stream_format = selectedStream.format;
            }
            update(localStation, fields.toArray(new String[0]));
            return localStation;
        }

        // A new station defaults to the first listed stream's bitrate, label and format, and gets
        // stream_type 2 when any item is HLS. preroll_timestamp is kept only when updatePreroll is
        // true.
        StreamEntry firstStream;
        if (stationData.streams != null && stationData.streams.size() > 0) {
            firstStream = stationData.streams.get(0);
        } else {
            firstStream = null;
        }
        if (firstStream != null) {
            apiStation.stream_bitrate = firstStream.bitrate;
            apiStation.stream_bitrate_label = firstStream.label;
            apiStation.stream_format = firstStream.format;
        }
        if (stationData.streams != null) {
            boolean hasHls = false;
            for (StreamEntry stream : stationData.streams) {
                if (stream.items != null) {
                    for (StreamItem item : stream.items) {
                        if (item.isHLS()) {
                            hasHls = true;
                            break;
                        }
                    }
                }
            }
            if (hasHls) {
                apiStation.stream_type = 2;
            }
        }
        if (!updatePreroll) {
            apiStation.preroll_timestamp = null;
        }
        apiStation.is_hq_available = apiStation.hq_available ? 1 : 0;
        apiStation._id = insert(apiStation);
        return apiStation;
    }

    /**
     * Notifies observers of the stations URI only. It is skipped when no Context is attached.
     */
    public void notifyPlayStatusTables() {
        if (getContext() != null) {
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(getProviderUri(), null);
        }
    }

    /**
     * Also notifies the alarms, history, schedulers and schedulers-list URIs, so observers of
     * those URIs are told to requery as well.
     */
    public void notifyJoinedTablesChange() {
        if (getContext() != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(getProviderUri(), null);
            resolver.notifyChange(DataContentProvider.getContentUri(DataContentProvider.ALARMS), null);
            resolver.notifyChange(DataContentProvider.getContentUri(DataContentProvider.HISTORY), null);
            resolver.notifyChange(DataContentProvider.getContentUri(DataContentProvider.SCHEDULERS), null);
            resolver.notifyChange(DataContentProvider.getContentUri(DataContentProvider.SCHEDULERS_LIST), null);
        }
    }

    /**
     * Removes the selected stations from favorites by setting their position to NULL; their rows
     * are not deleted. It then sends a type 3 sync for them and renumbers restStations from 1 in
     * the given order.
     */
    public void deleteSelectedStations(ArrayList<Station> restStations, String parentBlock, Station... selectedStations) {
        runOnExecutor(() -> {

            ArrayList<ConditionalValues> cvList = new ArrayList<>();

            // One ContentValues instance is shared by every entry, since all of them set the same
            // single column.
            ContentValues cv = new ContentValues();
            cv.putNull("position");

            for (Station station : selectedStations) {
                ConditionalValues values = new ConditionalValues();
                values.cv = cv;
                values.where = "uri=?";
                values.whereParams = new String[]{station.uri};
                cvList.add(values);
            }
            batchUpdate(cvList);

            SyncRequest.builder()
                    .setScope(1)
                    .setType(3)
                    .setSource(parentBlock)
                    .setStations(selectedStations)
                    .build().send(getContext());


            // The caller supplies the remaining favorites in display order. For [C, E], C gets
            // position 1 and E gets 2, which closes the gaps the removal left.
            List<Station> renumbered = new ArrayList<>();
            long count = 1;
            for (Station station : restStations) {
                station.position = count;
                renumbered.add(station);
                count++;
            }

            batchUpdate(renumbered);
        });
    }

}
