package config;

/**
 * The kind of build: 1 the store build, which logs in to Spotify through the Spotify app when it
 * is installed; 2 a build that logs in through the browser only. This tree builds the store build.
 */
public final class AppFlavor {

    private AppFlavor() {
    }

    public static int getType() {
        return 1;
    }
}
