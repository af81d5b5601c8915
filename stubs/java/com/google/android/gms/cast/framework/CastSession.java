/*
 * Stand-in for Google Cast (play-services-cast / cast-framework), which no registry here serves.
 * Only the members the app calls. The "device" is kept in memory: a session is connected through
 * SessionManager.startSession, and the receiver takes loads, play, pause and stop as state changes
 * that its callbacks report. Nothing is sent over a network.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final List<Cast.Listener> listeners = new ArrayList<>();
    private double volume = 1.0;

    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public void addCastListener(Cast.Listener listener) {
        listeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        listeners.remove(listener);
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        for (Cast.Listener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged();
        }
    }
}
