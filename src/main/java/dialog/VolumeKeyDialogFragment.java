/*
 * Base dialog fragment that makes hardware volume keys change the music stream while the dialog is
 * shown, plus static helpers that register or clear a fragment result listener under a tag.
 * onAttach fetches the AudioManager used by the key listener installed in onResume, so onAttach
 * must run first. show() drops any exception thrown by the framework's show.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

public class VolumeKeyDialogFragment extends DialogFragment {

    /**
     * Clears the result listener stored under tag on the activity's fragment manager; nothing else
     * is removed.
     */
    public static void popBackStack(@NonNull AppCompatActivity activity, @NonNull String tag) {
        activity.getSupportFragmentManager().clearFragmentResultListener(tag);
    }

    public static void popBackStackFromFragment(@NonNull Fragment fragment, @NonNull String tag) {
        fragment.getParentFragmentManager().clearFragmentResultListener(tag);
    }

    /**
     * Registers the listener under tag with the activity as lifecycle owner; no dialog is shown
     * here.
     */
    public static void showFragment(@NonNull AppCompatActivity activity, @NonNull String tag, @NonNull FragmentResultListener fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.setFragmentResultListener(tag, activity, fragment);
    }

    public static void showFragmentFromFragment(@NonNull Fragment fragment, @NonNull String tag, @NonNull FragmentResultListener targetFragment) {
        FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
        parentFragmentManager.setFragmentResultListener(tag, fragment, targetFragment);
    }

    private AudioManager audioManager;
    private FragmentManager fragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if( dialog != null ) {
            // Volume keys adjust the music stream while the dialog has focus
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                // Only ACTION_DOWN adjusts the volume and consumes the key; ACTION_UP, other keys
                // and a throwing adjustStreamVolume return false so default handling applies.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        try {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            return true;
                        } catch( Exception ignore ) {}
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        try {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            return true;
                        } catch( Exception ignore ) {}
                    }
                }
                return false;
            });
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // If super.show throws, the dialog is not shown, the error is dropped and the manager is
        // still stored.
        try {
            super.show(manager, tag);
        } catch( Exception ignore ) {}
        this.fragmentManager = manager;
    }

}
