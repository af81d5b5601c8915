/*
 * Maps the player's numeric state codes to short readable names.
 */
package app.notification;

public class PlaybackStateNames {
    public static String toName(int state) {
        String s;
        switch (state) {
            case 0:
                s = "NONE";
                break;
            case 1:
                s = "STOP";
                break;
            case 2:
                s = "PLAY";
                break;
            case 3:
                s = "PAUSE";
                break;
            case 4:
                s = "CONNECTING";
                break;
            case 5:
                s = "ERROR";
                break;
            case 6:
                s = "BUFFERING";
                break;
            // Any code outside 0 to 6, such as 7, comes back as "Unknown (7)".
            default:
                s = "Unknown (" + state + ")";
        }
        return s;
    }
}
