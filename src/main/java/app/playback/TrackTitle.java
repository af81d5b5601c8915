/*
 * Splits a stream title such as "Artist - Song" at the first " - ", found here at index 6.
 * getArtist() gives "Artist", and getTitle() takes substring(8) = " Song", trimmed to "Song".
 * Without the separator, getArtist() returns the whole trimmed text and getTitle() returns null.
 */
package app.playback;

import androidx.annotation.Nullable;

public class TrackTitle {

    private final String text;
    private final int separatorIndex;

    public TrackTitle(@Nullable String title) {
        this.text = title;
        this.separatorIndex = title != null ? title.indexOf(" - ") : -1;
    }

    @Nullable
    public String getArtist() {
        if (text != null) {
            String artist = hasSeparator() ? text.substring(0, separatorIndex) : text;
            return artist.trim();
        }
        return null;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getTitle() {
        if (hasSeparator() && text != null) {
            return text.substring(separatorIndex + 2).trim();
        }
        return null;
    }

    public boolean hasSeparator() {
        return separatorIndex > -1;
    }
}
