/*
 * Receives notice when CastPlayer connects to, or ends, a Cast session.
 */
package app.router;

public interface CastSessionListener {

    void onSessionOpened();

    void onSessionClosed();

}
