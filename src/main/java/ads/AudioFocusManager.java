/*
 * Requests and abandons audio focus through an AudioFocus implementation chosen by SDK level, and
 * tracks whether focus is held or only lost for a while. The system callback updates this state
 * under a lock and then forwards the change to an optional listener outside the lock. requestFocus
 * asks the system only when focus is not already held. releaseFocus abandons focus only when focus
 * is held, was lost transiently, or abandoning is forced.
 */
package ads;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.services.PlayerService;

import util.log.LogHelper;

import app.audiofocus.AudioFocus;
import app.audiofocus.AudioFocusImplDefault;
import app.audiofocus.AudioFocusImplOreo;
import app.audiofocus.AudioFocusListener;

public class AudioFocusManager {

    private final LogHelper.TagBuilder log = LogHelper.create("AudioFocusManager", Integer.toHexString(hashCode()));

    /**
     * Guards the state updates in the focus callback, requestFocus and releaseFocus.
     */
    private final Object lock;
    private final AudioFocus focusRequester;

    private AudioFocusListener focusListener;

    private boolean focusGranted;
    /**
     * True after a transient loss, which clears focusGranted while still letting releaseFocus
     * abandon focus.
     */
    private boolean focusLostTransient;

    /**
     * Starts at AUDIOFOCUS_NONE until the first focus change arrives.
     */
    private Integer lastFocusChange;

    public AudioFocusManager(Context context) {
        lock = new Object();
        focusGranted = false;
        focusLostTransient = false;
        lastFocusChange = AudioManager.AUDIOFOCUS_NONE;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // This local shadows the field of the same name, which is why the lambda reads the
        // registered listener through this.focusListener.
        AudioFocusListener focusListener = focusChange -> {
            synchronized (lock) {
                lastFocusChange = focusChange;

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN:
                        focusGranted = true;
                        focusLostTransient = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        focusGranted = false;
                        // A duckable loss counts as a transient loss too, since focus may come back
                        // after either, so releaseFocus abandons focus after it.
                        focusLostTransient = true;
                        break;
                    // Any other change, such as a permanent loss, clears both flags, so
                    // releaseFocus will not abandon unless forced.
                    default:
                        focusGranted = false;
                        focusLostTransient = false;
                }
            }

            // The field is read once into a local, so clearing it between the null check and the
            // call cannot cause a null call.
            AudioFocusListener fl = this.focusListener;
            if (fl != null) {
                fl.onFocusChange(focusChange);
            }
        };

        // API 26 and later use the Oreo implementation; older versions use the default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequester = new AudioFocusImplOreo(am, focusListener);
        } else {
            //noinspection deprecation
            focusRequester = new AudioFocusImplDefault(am, focusListener);
        }
    }

    /**
     * Example: after AUDIOFOCUS_LOSS_TRANSIENT, focusGranted is false but focusLostTransient is
     * true, so focus is still abandoned. With both flags false and forceAbandon false, no system
     * call is made.
     */
    public void releaseFocus(@NonNull String from, boolean forceAbandon) {
        synchronized (lock) {
            if (focusGranted || focusLostTransient || forceAbandon) {
                focusGranted = false;
                focusLostTransient = false;
                focusRequester.abandonFocus();
            }
        }
    }

    public void setFocusListener(@NonNull AudioFocusListener fl, @Nullable PlayerService errorLogger) {
        focusListener = fl;
    }

    public int getLastFocusChange() {
        return lastFocusChange;
    }

    public boolean hasFocus() {
        return focusGranted;
    }

    public void clearFocusListener(@Nullable PlayerService errorLogger) {
        focusListener = null;
    }

    /**
     * Returns true without a system call when focus is already held. Otherwise only
     * AUDIOFOCUS_REQUEST_GRANTED sets the flag, and any other result returns false.
     */
    public boolean requestFocus(@NonNull String from) {
        synchronized (lock) {
            if (!focusGranted) {
                int result = focusRequester.requestFocus();
                focusGranted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
            return focusGranted;
        }
    }
}
