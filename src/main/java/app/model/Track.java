package app.model;

/**
 * A track of Spotify's search result, as its JSON names it.
 */
public class Track {
    public String id;
    public String name;
    public String uri;

    @Override
    public String toString() {
        return "{id=" + id + ", name=" + name + ", uri=" + uri + "}";
    }
}
