/*
 * Stand-in for Google Cast (play-services-cast / cast-framework), which no registry here serves.
 * Only the members the app calls. The "device" is kept in memory: a session is connected through
 * SessionManager.startSession, and the receiver takes loads, play, pause and stop as state changes
 * that its callbacks report. Nothing is sent over a network.
 */
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** The device's side: the user picked a receiver, so a session starts on it. */
    public void startSession(Intent intent) {
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        session.setConnected(true);
        current = session;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, "session-1");
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
        session.setConnected(false);
        current = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
