/*
 * Lets the user pick a volume percentage on a seek bar and returns it as a fragment result.
 * Builder stores the title, starting volume and keys. onCreateDialog seeds the bar and shows the
 * current media-stream volume as a percentage, and a tap on that text copies it to the bar. OK
 * posts the bar's progress under the result key to the request key on the parent fragment manager.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class VolumeDialog extends VolumeKeyDialogFragment {

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setTitle(@StringRes int resource) {
            arguments.putInt("title", resource);
            return this;
        }

        public Builder setVolume(int volume) {
            arguments.putInt("volume", volume);
            return this;
        }

        public Builder setRequestKey(@NonNull String key) {
            arguments.putString("request_key", key);
            return this;
        }

        public Builder setResultKey(@NonNull String key) {
            arguments.putString("result_key", key);
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            VolumeDialog dialog = new VolumeDialog();
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() != null && getArguments() != null) {

            String result_key = getArguments().getString("result_key");
            String request_key = getArguments().getString("request_key");
            // 75 is used only when the builder never set a volume.
            int volumeNow = getArguments().getInt("volume", 75);

            final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_volume, null, false);
            DiscreteSeekBar seekBar = contentView.findViewById(R.id.seekBar);
            TextView volume = contentView.findViewById(R.id.set_current_volume);
            // Converts the music stream level to a truncated percentage: level 7 of a maximum 15
            // gives 100 × 7 / 15 = 46.67, shown as 46%.
            int streamVolume = (int) ((100.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            seekBar.setProgress(volumeNow);
            volume.setText(getString(com.hv.galsarel.translations.R.string.set_current_volume, streamVolume + "%"));
            // Recomputed on every tap rather than reusing streamVolume, so the bar picks up media
            // volume changes made while the dialog is open. The label text itself is not
            // refreshed.
            volume.setOnClickListener(view -> {
                int mediaVolume = (int) ((100.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                seekBar.setProgress(mediaVolume);
            });

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            // The title is read with getInt, so an unset title passes 0 to setTitle as a resource
            // id.
            builder.setTitle(getArguments().getInt("title"));

            builder.setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialog, which) -> {
                Bundle result = new Bundle();
                // The progress is read at press time, so both dragging and the current-volume
                // shortcut are reflected in what is sent.
                result.putInt(result_key, seekBar.getProgress());
                getParentFragmentManager().setFragmentResult(request_key, result);
                dismissAllowingStateLoss();
            });

            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

            builder.setView(contentView);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }
}
