/*
 * Polls AudioManager's mode on the main looper every second and calls the listener only when the
 * in-call flag flips. startMonitoring records the current mode as the baseline, so a call already
 * in progress is not reported as starting. stop clears the listener, which also ends the repeating
 * check.
 */
package app.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Watches the audio mode once a second and tells when a phone or VoIP call starts and when it
 * ends.
 */
public class CallMonitor {

    public interface Listener {
        void onCallStarted();

        void onFinish();
    }

    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean inCall;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            boolean nowInCall = isInCall();
            if (nowInCall != inCall) {
                inCall = nowInCall;
                if (listener != null) {
                    if (nowInCall) {
                        listener.onCallStarted();
                    } else {
                        listener.onFinish();
                    }
                }
            }
            // The check reschedules itself only while a listener is set, so a run already under
            // way when stop is called does not post again.
            if (listener != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CallMonitor(@NonNull Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void startMonitoring(@NonNull Listener listener) {
        handler.removeCallbacks(check);
        this.listener = listener;
        inCall = isInCall();
        handler.postDelayed(check, 1000);
    }

    public void stop() {
        listener = null;
        handler.removeCallbacks(check);
    }

    private boolean isInCall() {
        // Without an AudioManager the mode counts as normal, so no call is ever seen.
        int mode = audioManager != null ? audioManager.getMode() : AudioManager.MODE_NORMAL;
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
