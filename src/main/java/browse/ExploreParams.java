package browse;

/**
 * Paths (under the API root) of the explore lists that the TV screens load.
 */
public final class ExploreParams {

    /** Stations for this device's region: the TV's recommendations and the dashboard's row. */
    public static final String TV = "tv/local";

    /** Genre lists of the TV dashboard. */
    public static final String TV_GENRES = "tv/genres";

    private ExploreParams() {
    }
}
