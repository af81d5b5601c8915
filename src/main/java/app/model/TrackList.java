/*
 * Holds tracks and an href; toString prints only the tracks.
 */
package app.model;

import java.util.List;

public class TrackList {
    public List<Track> items;
    public String href;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{items:[");
        // A null items list prints {items:[]}. Each track is followed by a comma, so tracks a and
        // b give {items:[a,b,]}.
        if (items != null) {
            for (Track track : items) {
                builder.append(track).append(",");
            }
        }
        builder.append("]}");

        return builder.toString();
    }
}
