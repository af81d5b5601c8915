/*
 * Callbacks a sound player uses to report start, readiness, end and failure.
 */
package alarm.player;

public interface PlayerListener {
    void onPrepared();
    void onFinished();
    void onError();
    void onStart();
}
