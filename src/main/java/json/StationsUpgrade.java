package json;

/**
 * A station's legacy numeric id and the uri the API gave it (the "toUpgrade" entries that
 * DataContentProvider.upgradeStations reads).
 */
public class StationsUpgrade {

    public static class StationIdUri {
        public Long id;
        public String uri;
    }
}
