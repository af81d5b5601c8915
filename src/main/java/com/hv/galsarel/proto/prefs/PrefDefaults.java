package com.hv.galsarel.proto.prefs;

/**
 * Holds fallback values for preferences, paired by name with keys in PrefKeys; PrefHelper passes
 * the player jumps, buffer size, ads init and interstitial capping as defaults to Prefs.load.
 */
public class PrefDefaults {

    public static final long REQUESTS_INTERVAL = 15;

    // FLAG ADS
    public static final boolean KEY_SHOW_ADS = false;
    public static final int KEY_ADS_INIT = 1;
    public static final int KEY_ADS_CAPPING_INTERSTITIAL = 3;

    // Player
    public static final int PLAYER_BUFFER_SIZE = 5;
    public static final int PLAYER_FORWARD_JUMP = 30;
    public static final int PLAYER_BACKWARD_JUMP = 30;
    public static final boolean PLAYER_COVERS_ON_LOCK_SCREEN = true;
    public static final int PLAYER_MAX_DOWNLOAD_TIME = 0;

}
