/*
 * A favourite-song record with author and title fields, whose FIELD_ constants spell the same
 * names; getAsTrack joins them as "author - title".
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class FavSong extends BaseEntry {

    public static final String FIELD_FAV_SONGS_AUTHOR = "author";
    public static final String FIELD_FAV_SONGS_TITLE = "title";

    @Column
    public String author;
    @Column
    public String title;

    public String getAsTrack() {
        return author + " - " + title;
    }
}
