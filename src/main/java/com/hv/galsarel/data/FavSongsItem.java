/*
 * Favourite-song row keyed by author and title; getAsTrack joins them as "author - title" and
 * writes "null" for a missing part.
 */
package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class FavSongsItem extends BaseEntry {

    public static final String FIELD_FAV_SONGS_AUTHOR = "author";
    public static final String FIELD_FAV_SONGS_TITLE = "title";

    @Column public String author;
    @Column public String title;

    public String getAsTrack() {
        return author + " - " + title;
    }

}
