/*
 * Receives the Cast device volume whenever CastPlayer reads it from the session.
 */
package app.router;

public interface VolumeListener {

    void onVolumeChanged(double volume);

}
