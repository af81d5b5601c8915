/*
 * A caller hands start a Runnable; start first calls stop, builds a Listener and records it as the
 * current one, then asks for the shared CastContext, which arrives asynchronously. When it arrives
 * and that Listener is still current, the Listener is registered with the session manager. stop
 * unregisters only a Listener that was actually registered, and it always clears both fields. A
 * watcher therefore has at most one registered Listener. Of the session callbacks, only a start,
 * an end or a resume run the Runnable.
 */
package session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Reports while started when a cast session starts, resumes or ends, so a screen can reload its
 * player.
 */
public class SessionWatcher {

    private final Context context;
    @Nullable
    private CastContext castContext;
    @Nullable
    private Listener listener;

    public SessionWatcher(@NonNull Context context) {
        // The application context is kept, so a watcher that outlives a screen does not hold that
        // screen.
        this.context = context.getApplicationContext();
    }

    public void start(@NonNull Runnable onChange) {
        // Calling stop first means a second start replaces the earlier Listener instead of adding
        // one beside it.
        stop();
        Listener started = new Listener(onChange);
        // The field is set before the CastContext arrives, so the success callback can compare
        // against it by identity.
        listener = started;
        // Passing Runnable::run as the executor runs the library's work at once on whichever
        // thread hands it over.
        CastContext.getSharedInstance(context, Runnable::run).addOnSuccessListener(cast -> {
            // A stop before the cast context arrived leaves nothing to register.
            if (listener == started) {
                castContext = cast;
                cast.getSessionManager().addSessionManagerListener(started, CastSession.class);
            }
        });
    }

    public void stop() {
        // castContext is set only once registration has happened, so a null here means there is
        // nothing to remove.
        if (castContext != null && listener != null) {
            castContext.getSessionManager().removeSessionManagerListener(listener, CastSession.class);
        }
        castContext = null;
        // Clearing the listener makes a CastContext that arrives later fail the identity check, so
        // it registers nothing.
        listener = null;
    }

    private static class Listener implements SessionManagerListener<CastSession> {
        private final Runnable onChange;

        Listener(Runnable onChange) {
            this.onChange = onChange;
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            onChange.run();
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            onChange.run();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            onChange.run();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
