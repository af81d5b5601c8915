package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;

public class FavSongsItem extends ItemProto {

    public static final String FIELD_FAV_SONGS_AUTHOR = "author";
    public static final String FIELD_FAV_SONGS_TITLE = "title";

    @DataFieldAnnotation public String author;
    @DataFieldAnnotation public String title;

    /**
     * A null author or title shows up as the text "null", e.g. "null - Title".
     */
    public String getAsTrack() {
        return author + " - " + title;
    }

}
