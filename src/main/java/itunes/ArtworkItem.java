package itunes;

/**
 * One track of an iTunes search, reduced to its cover art.
 */
public class ArtworkItem {

    private String artworkUrl100;

    public String getArtwork() {
        return artworkUrl100;
    }
}
