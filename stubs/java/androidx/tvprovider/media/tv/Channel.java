// A stand-in for androidx.tvprovider's Channel (androidx.tvprovider:tvprovider), which no registry
// here serves. Only the members the app calls, over the TV provider's channel columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /**
     * The channel of the cursor's current row (its _id, and display_name when queried).
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int id = cursor.getColumnIndex(TvContract.Channels._ID);
        if (id >= 0 && !cursor.isNull(id)) values.put(TvContract.Channels._ID, cursor.getLong(id));
        int name = cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME);
        if (name >= 0) values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, cursor.getString(name));
        return new Channel(values);
    }

    /**
     * The row id, or -1 when the channel has none.
     */
    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
