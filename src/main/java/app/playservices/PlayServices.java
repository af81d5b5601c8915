/*
 * Reports fixed values: API version 1 and a constant platform name.
 */
package app.playservices;

import androidx.annotation.NonNull;

public class PlayServices {

    public static int getApiVersion() {
        return 1;
    }

    @NonNull
    public static String getPlatformName() {
        return "GMS";
    }

}
