/*
 * Lets the user pick a ducking volume percentage on a seek bar and publishes it as a fragment
 * result. Builder packs the starting volume and the result key into the arguments, and
 * onCreateDialog reads them back. The seek bar's listener keeps the volume field in step with the
 * bar. OK hands that field to sendDuckingVolume, which posts it under the fixed request key
 * "app_ducking_volume" on the parent fragment manager.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class DuckingVolumeDialog extends VolumeKeyDialogFragment {

    /**
     * Current slider position. It is seeded from the arguments and overwritten on every progress
     * change, so OK sends whatever the bar last showed.
     */
    private int volume;

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setVolume(int volume) {
            arguments.putInt("volume", volume);
            return this;
        }

        public Builder setResultKey(@NonNull String key) {
            arguments.putString("result_key", key);
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            DuckingVolumeDialog dialog = new DuckingVolumeDialog();
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, tag);
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() != null && getArguments() != null) {

            String result_key = getArguments().getString("result_key");

            volume = getArguments().getInt("volume");

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ducking_volume, null, false);
            DiscreteSeekBar seekBar = contentView.findViewById(R.id.seekBar);

            TextView volumeValue = contentView.findViewById(R.id.volumeValue);
            TextView defaultVolume = contentView.findViewById(R.id.set_default_volume);
            // Resets the bar to 50. The progress listener then updates both the label and the
            // volume field.
            defaultVolume.setOnClickListener(view -> seekBar.setProgress(50));

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle(com.hv.galsarel.translations.R.string.settings_ducking_volume);

            // The volume field is read when OK is pressed, not when the button is built, so the
            // latest slider value is sent.
            builder.setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialog, which) -> sendDuckingVolume(result_key, volume));

            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

            // The listener is attached only after this call, so this first setProgress cannot
            // update the label. The setText further down fills it in instead, so a volume of 30
            // shows "30%".
            seekBar.setProgress(volume);

            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    volumeValue.setText(value + "%");
                    volume = value;
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });

            volumeValue.setText(volume + "%");

            builder.setView(contentView);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Stores value under the caller's key: with key "duck" and value 40, the bundle holds duck=40.
     * A listener must register for "app_ducking_volume" on the same parent fragment manager to
     * receive it.
     */
    private void sendDuckingVolume(String key, int value) {
        Bundle result = new Bundle();
        result.putInt(key, value);
        getParentFragmentManager().setFragmentResult("app_ducking_volume", result);
        dismissAllowingStateLoss();
    }
}
