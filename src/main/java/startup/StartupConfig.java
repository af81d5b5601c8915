package startup;

/**
 * The start options the dashboard is opened with: the first screen (0 favourites) and whether
 * they are in force.
 */
public class StartupConfig {
    public Integer startScreen;
    public boolean active;

    public boolean isActive() {
        return active;
    }
}
