/*
 * Common base for alarm players: volume as a percent, and stop with an optional callback.
 */
package alarm.player;

import androidx.annotation.Nullable;

public abstract class SoundPlayer {

    public abstract void setVolume(int volume);

    public abstract void stop(@Nullable Runnable onStop);

}
