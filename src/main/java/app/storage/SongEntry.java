/*
 * Song record with name, title, uri, logo and last_played fields, each with a matching FIELD_ name
 * constant.
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class SongEntry extends BaseEntry {

    public static final String FIELD_SONGS_NAME = "name";
    public static final String FIELD_SONGS_TITLE = "title";
    public static final String FIELD_SONGS_URI = "uri";
    public static final String FIELD_SONGS_LAST_PLAYED = "last_played";
    public static final String FIELD_SONGS_LOGO = "logo";

    @Column
    public String name;
    @Column
    public String title;
    @Column
    public String uri;
    @Column
    public String logo;
    @Column
    public Long last_played;

    /**
     * Only a null uri marks a header item; an empty uri string still counts as a song.
     */
    public boolean isHeaderItem() {
        return uri == null;
    }
}
