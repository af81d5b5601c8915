// A stand-in for Android TV's system TV provider (android.media.tv.TvContract), which Robolectric
// does not have: the channels and preview programs inserted, kept in memory.
package com.hv.galsarel.stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps inserted rows in static lists, with ids counted from one.
 */
public class TvProvider extends ContentProvider {

    public static final List<ContentValues> channels = new CopyOnWriteArrayList<>();
    public static final List<ContentValues> programs = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        channels.clear();
        programs.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Unlike the real provider, this ignores the URI, projection, selection and order, and
        // returns every channel.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
        for (int i = 0; i < channels.size(); i++) cursor.addRow(new Object[]{i + 1, channels.get(i).get("display_name")});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(TvContract.Channels.CONTENT_URI)) {
            channels.add(values);
            return TvContract.buildChannelUri(channels.size());
        }
        programs.add(values);
        return TvContract.buildPreviewProgramUri(programs.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing here and reports zero rows, as delete does.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
