package app.cover;

/**
 * Maps a volume percentage to the linear gain the engine takes, along a logarithmic curve (a
 * 40 dB range), so equal steps in percent sound like equal steps in loudness.
 */
public class LogVolumeCurve {

    public static float toLogVolume(float percent) {
        if (percent <= 0) {
            return 0f;
        }
        if (percent >= 100) {
            return 1f;
        }
        return (float) Math.pow(10, (percent - 100) / 50.0);
    }
}
