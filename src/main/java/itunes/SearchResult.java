package itunes;

import java.util.ArrayList;
import java.util.List;

/**
 * The iTunes Search API's answer: how many tracks matched, and the tracks with their artwork.
 */
public class SearchResult {

    private int resultCount;
    private List<ArtworkItem> results = new ArrayList<>();

    public int getResultCount() {
        return resultCount;
    }

    public List<ArtworkItem> getResults() {
        return results;
    }
}
