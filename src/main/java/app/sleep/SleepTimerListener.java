/*
 * Callbacks for the sleep timer: formatted remaining time on each tick, and the finish.
 */
package app.sleep;

public interface SleepTimerListener {

    void onTick(String text);

    void onFinish();
}
