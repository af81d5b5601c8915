/*
 * Read-only content provider that answers queries by calling the remote radio API and copying the
 * reply into an in-memory MatrixCursor. One branch returns the station list for a category key
 * passed as the selection. The other returns a station's song history for the URI given as the
 * first selection argument, with day-separator rows that carry only a timestamp. Insert, update,
 * delete and getType throw UnsupportedOperationException, as does a query on any URI without a
 * branch. When the preferences mark the API as disabled, queries return null without touching the
 * network.
 */
package com.hv.galsarel.data.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.storage.SongEntry;

import api.RadioApi;

import app.remote2.Station;
import app.remote2.ExploreListData;
import app.remote2.LocalItemsResponse;

import app.cover.VariousHelper;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.Calendar;
import java.util.Date;

public class ApiContentProvider extends ContentProvider {

    public static final String FIELD_REPORT_STATION_URI = "uri";
    public static final String FIELD_REPORT_MAIL = "mail";
    public static final String FIELD_REPORT_DESC = "desc";

    public static final String FIELD_REQUEST_STATION_NAME = "station_name";
    public static final String FIELD_REQUEST_MAIL = "station_mail";

    public static final String FIELD_CONTACT_CONTENT = "contact_content";
    public static final String FIELD_CONTACT_MAIL = "contact_mail";

    public static final String PROVIDER_NAME = "com.hv.galsarel.api.provider";
    /**
     * Match codes double as the public keys accepted by getContentUri, so they must stay distinct
     * from each other and from STATIONS_ID.
     */
    public static final int STATIONS_CATEGORIES = 4;
    public static final int SONGS = 8;

    static final int STATIONS_ID = 2;
    static final Uri CONTENT_STATIONS_CATEGORIES_URI =
            Uri.parse("content://" + PROVIDER_NAME + "/stations_categories");
    static final Uri CONTENT_SONGS_URI =
            Uri.parse("content://" + PROVIDER_NAME + "/songs");
    static final UriMatcher uriMatcher;

    static {

        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // stations/# is registered, but query has no branch for STATIONS_ID, so such a URI ends at
        // the final throw.
        uriMatcher.addURI(PROVIDER_NAME, "stations/#", STATIONS_ID);
        uriMatcher.addURI(PROVIDER_NAME, "stations_categories", STATIONS_CATEGORIES);
        uriMatcher.addURI(PROVIDER_NAME, "songs", SONGS);
    }

    /**
     * Maps a match code back to its content URI. Codes without one, including STATIONS_ID, yield
     * null.
     */
    public static Uri getContentUri(int code) {
        switch (code) {
            case STATIONS_CATEGORIES:
                return CONTENT_STATIONS_CATEGORIES_URI;
            case SONGS:
                return CONTENT_SONGS_URI;
        }

        return null;
    }

    private RadioApi mRadioAPI;

    /**
     * Creates the API client on first use and caches it for the provider's lifetime. Only the
     * songs branch goes through this cache.
     */
    private RadioApi getRadioAPI() {
        if (mRadioAPI == null) {
            mRadioAPI = RadioApi.with(getContext());
        }
        return mRadioAPI;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // With a null context the preference check is skipped instead of failing, and the query
        // proceeds.
        if (getContext() != null && Prefs.get(getContext()).isApiDisabled()) {
            return null;
        }

        MatrixCursor cursor;
        ApiResult response;
        switch (uriMatcher.match(uri)) {
            case STATIONS_CATEGORIES:
                // The selection carries the category key, not SQL. A null or empty selection
                // returns null without making a request.
                if (selection != null && selection.length() > 0) {
                    response = RadioApi.with(getContext()).getExploreList(selection, "item", System.currentTimeMillis());
                    // A failed call, a missing payload and a missing item list all yield null, so
                    // callers cannot tell these cases apart.
                    if (!response.isSuccess() || response.getData() == null || ((ExploreListData) response.getData()).items == null) {
                        return null;
                    }
                    cursor = new MatrixCursor(new String[]{"_id", "name", "url", "logo_small", "uri", "color_title", "color_background", "subname"});
                    // _id values count from 1 in the order the server listed the stations.
                    long index = 1;
                    for (Station item : ((ExploreListData) response.getData()).items) {
                        cursor.addRow(new Object[]{
                                index,
                                item.name,
                                item.url,
                                item.images != null ? item.images.getSmallUrl() : null,
                                item.uri,
                                item.colors != null ? item.colors.title : null,
                                item.colors != null ? item.colors.background : null,
                                item.subname
                        });
                        index++;
                    }
                    return cursor;
                }
                return null;
            case SONGS:
                // Without selection arguments, the request is made with an empty song URI.
                String songUri = "";
                if (selectionArgs != null && selectionArgs.length > 0) {
                    songUri = selectionArgs[0];
                }

                response = getRadioAPI().getStationsSongs(songUri);
                if (!response.isSuccess()) {
                    return null;
                }
                // The songs-list permission is checked after the fetch, so a disallowed list still
                // costs one request before returning null.
                if (getContext() != null && !(VariousHelper.isSongsListAllowed(getContext()))) {
                    return null;
                }

                // A null or empty item list still returns this cursor, with its columns but no
                // rows.
                cursor = new MatrixCursor(new String[]{"_id", "uri", "name", "title", "logo","last_played"});
                LocalItemsResponse data = (LocalItemsResponse) response.getData();
                if (data != null && data.items != null && data.items.size() > 0) {

                    // Row 1 is a header holding only the first item's last_played, so the first
                    // day gets a marker too.
                    cursor.addRow(new Object[]{
                            1L,
                            null,
                            null,
                            null,
                            null,
                            data.items.get(0).last_played
                    });

                    Calendar previousPlayedCalendar = Calendar.getInstance();
                    // last_played is multiplied by 1000 because Date takes milliseconds, so the
                    // value is treated as seconds.
                    previousPlayedCalendar.setTime(new Date(data.items.get(0).last_played * 1000L));

                    Calendar newPlayedCalendar = Calendar.getInstance();

                    // Songs and separators share one running _id starting after the header. For
                    // items played on days 100, 100 and 101, the rows are: header 1, songs 2 and
                    // 3, separator 4, song 5.
                    long index = 2;
                    for (SongEntry item : data.items) {
                        newPlayedCalendar.setTime(new Date(item.last_played * 1000L));
                        // A separator is added whenever the day-of-year differs from the previous
                        // item's. It carries only the timestamp of the song that starts the new
                        // day.
                        if (newPlayedCalendar.get(Calendar.DAY_OF_YEAR) != previousPlayedCalendar.get(Calendar.DAY_OF_YEAR)) {
                            cursor.addRow(new Object[]{
                                    index,
                                    null,
                                    null,
                                    null,
                                    null,
                                    item.last_played
                            });
                            index++;
                        }

                        cursor.addRow(new Object[]{
                                index,
                                item.uri,
                                item.name,
                                item.title,
                                item.logo,
                                item.last_played
                        });
                        // The reference day moves to this item, so each comparison is against the
                        // item just before it, not the header.
                        previousPlayedCalendar.setTime(new Date(item.last_played * 1000L));
                        index++;
                    }
                }
                return cursor;
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
