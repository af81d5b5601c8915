/*
 * Lets the user edit six equalizer bands, pick a preset and switch the effect on or off, keeping
 * the sliders, the stored settings and a callback in step. onCreateDialog binds the custom view,
 * wires the sliders, the preset spinner and the on/off box, and then loads preferences to fill the
 * controls and build the Equalizer. It installs the spinner listener only after that. Every user
 * change updates the band values, saves the Equalizer and the preset index through Prefs, and
 * reports the enabled state to the listener found in onAttach. A slider holds ten times its band
 * value, so progress 25 stands for 2.5.
 */
package com.hv.galsarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.belritra.console.Console;
import com.hv.galsarel.R;
import com.hv.galsarel.helpers.CallbackHelper;
import app.theme.ThemeHelper;
import com.hv.galsarel.media.effects.Equalizer;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EqualizerDialog extends BaseDialogFragment {

    /**
     * Receives the enabled flag and the dialog's equalizer field after each change made in this
     * dialog.
     */
    public interface EqualizerListener {
        void onEqualizerChanged(boolean enabled, Equalizer equalizer);
    }

    /**
     * Resolved in onAttach and may be null, so every call through it in this class is guarded.
     */
    private EqualizerListener listener;
    /**
     * Null until the preferences load in onCreateDialog assigns it from Equalizer.fromPreferences.
     * After that, bands are changed on this object and saved.
     */
    private Equalizer equalizer;

    /**
     * The six sliders map to bands 0 to 5 in order, as applyPreset and the initial load show, and
     * each holds its band value times ten.
     */
    @BindView(R.id.ds1)
    DiscreteSeekBar ds1;
    @BindView(R.id.ds2)
    DiscreteSeekBar ds2;
    @BindView(R.id.ds3)
    DiscreteSeekBar ds3;
    @BindView(R.id.ds4)
    DiscreteSeekBar ds4;
    @BindView(R.id.ds5)
    DiscreteSeekBar ds5;
    @BindView(R.id.ds6)
    DiscreteSeekBar ds6;
    /**
     * Position 0 applies no preset and is selected whenever the user drags a slider. Positions 1
     * to 7 apply the preset with the same index.
     */
    @BindView(R.id.profile)
    Spinner profile;
    /**
     * Its state is saved under player_equalizer and passed to the listener whenever it is toggled.
     */
    @BindView(R.id.enabledBox)
    CheckableLinearLayout enabledBox;

    public static EqualizerDialog newInstance() {
        return new EqualizerDialog();
    }

    /**
     * Looks for the callback on the target fragment first and falls back to the attaching context,
     * so either a fragment or an activity can receive changes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getTargetFragment() != null) {
            listener = CallbackHelper.fromFragment(getTargetFragment(), EqualizerListener.class);
        } else {
            listener = CallbackHelper.fromContext(context, EqualizerListener.class);
        }
    }

    /**
     * Each row is addressed by spinner position and holds six band values in band order.
     * applyPreset reads columns 0 to 5 of the chosen row.
     */
    private static final int presets[][] = {};

    /**
     * First moves every slider to the preset value times ten. Once preferences are loaded, it
     * writes the same six values into the Equalizer, saves it, records the preset index and
     * notifies the listener. For example, a row value of 3 shows as progress 30 and is stored as
     * band value 3.
     */
    private void applyPreset(final int index) {
        ds1.setProgress(presets[index][0] * 10);
        ds2.setProgress(presets[index][1] * 10);
        ds3.setProgress(presets[index][2] * 10);
        ds4.setProgress(presets[index][3] * 10);
        ds5.setProgress(presets[index][4] * 10);
        ds6.setProgress(presets[index][5] * 10);
        Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
            @Override
            public void onPreferencesLoaded(final Prefs prefs) {
                // All six bands are set in one chain and saved at the end, so the stored equalizer
                // receives the full preset together.
                equalizer
                        .setBand(0, presets[index][0])
                        .setBand(1, presets[index][1])
                        .setBand(2, presets[index][2])
                        .setBand(3, presets[index][3])
                        .setBand(4, presets[index][4])
                        .setBand(5, presets[index][5])
                        .save(prefs);
                // Read back when the dialog opens, so the spinner returns to this preset.
                prefs.putInt("player_equalizer_preset", index);
                if (listener != null) {
                    listener.onEqualizerChanged(enabledBox.isChecked(), equalizer);
                }
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Close only dismisses, and Reset zeroes every band. Because the dialog is not cancelable,
        // back press or an outside touch leaves it open. The custom view is placed without a
        // scroll wrapper.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                    .positiveText(R.string.label_close)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .neutralText(R.string.player_equalizer_reset)
                                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The sliders are zeroed directly. The progress
                                            // listener only acts on changes flagged fromUser, so
                                            // the stored bands are cleared separately in the
                                            // callback below.
                                            ds1.setProgress(0);
                                            ds2.setProgress(0);
                                            ds3.setProgress(0);
                                            ds4.setProgress(0);
                                            ds5.setProgress(0);
                                            ds6.setProgress(0);
                                            Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
                                                @Override
                                                public void onPreferencesLoaded(final Prefs prefs) {
                                                    // Sets every band to 0 and saves it. The stored
                                                    // preset index is left as it was.
                                                    equalizer
                                                            .setBand(0, 0.0F)
                                                            .setBand(1, 0.0F)
                                                            .setBand(2, 0.0F)
                                                            .setBand(3, 0.0F)
                                                            .setBand(4, 0.0F)
                                                            .setBand(5, 0.0F)
                                                            .save(prefs);
                                                    if (equalizer != null && listener != null) {
                                                        listener.onEqualizerChanged(enabledBox.isChecked(), equalizer);
                                                    }
                                                }
                                            });
                                        }
                                    })
                                    .customView(R.layout.dialog_equalizer, false)
                                    .theme(ThemeHelper.isDarkTheme((Context) getActivity()) ? Theme.DARK : Theme.LIGHT)
                                    .cancelable(false)
                                    .build();

        // Binding and all the wiring below need the inflated custom view. Without it, the bare
        // dialog is returned with no controls hooked up.
        if (dialog.getCustomView() != null) {
            ButterKnife.bind(this, dialog.getCustomView());
            // Progress values pass through unchanged. The bubble label is produced by formatting
            // the progress divided by ten, so progress 25 is formatted from 2.5.
            DiscreteSeekBar.NumericTransformer transformer = new DiscreteSeekBar.NumericTransformer() {
                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    return String.format(Locale.getDefault(), "", (value / 10f));
                }

                @Override
                public boolean useStringTransform() {
                    // Makes the sliders take their labels from transformToString rather than from
                    // the raw number.
                    return true;
                }
            };
            ds1.setNumericTransformer(transformer);
            ds2.setNumericTransformer(transformer);
            ds3.setNumericTransformer(transformer);
            ds4.setNumericTransformer(transformer);
            ds5.setNumericTransformer(transformer);
            ds6.setNumericTransformer(transformer);

            // This local name hides the callback field, which is why the code below reaches the
            // callback as EqualizerDialog.this.listener.
            DiscreteSeekBar.OnProgressChangeListener listener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(final DiscreteSeekBar seekBar, final int value, boolean fromUser) {
                    // Only changes flagged fromUser are saved and reported. All other progress
                    // changes are ignored here.
                    if (fromUser) {
                        // Moving a band by hand puts the spinner back on position 0, so it no
                        // longer shows a preset.
                        profile.setSelection(0);
                        // the seek bar's tag holds its band index
                        final int band = Integer.valueOf(seekBar.getTag().toString());
                        if (equalizer != null) {
                            Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
                                @Override
                                public void onPreferencesLoaded(Prefs prefs) {
                                    if (isAdded()) {
                                        // Scales progress back down, so progress 15 saves a value
                                        // of 1.5f for this band.
                                        equalizer.setBand(band, value / 10f)
                                                .save(prefs);
                                        // Preset index 0 is stored so that the spinner reopens at
                                        // position 0.
                                        prefs.putInt("player_equalizer_preset", 0);
                                    }
                                }
                            });
                        }
                        if (equalizer != null && EqualizerDialog.this.listener != null) {
                            EqualizerDialog.this.listener.onEqualizerChanged(enabledBox.isChecked(), equalizer);
                        }
                    }
                }
            };
            ds1.setOnProgressChangeListener(listener);
            ds2.setOnProgressChangeListener(listener);
            ds3.setOnProgressChangeListener(listener);
            ds4.setOnProgressChangeListener(listener);
            ds5.setOnProgressChangeListener(listener);
            ds6.setOnProgressChangeListener(listener);

            // Spinner entries come from a string array resource. Their positions are the preset
            // indexes used by onItemSelected and applyPreset.
            final ArrayAdapter<String> customFilterAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.item_equalized_filter, getResources().getStringArray(R.array.player_equalizer_defined_filters_items));
            customFilterAdapter.setDropDownViewResource(R.layout.item_equalized_filter);
            profile.setAdapter(customFilterAdapter);

            // Toggling saves the flag and notifies the listener with the new state without
            // touching any band. Nothing happens once the fragment is no longer added.
            enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    if (isAdded()) {
                        Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
                            @Override
                            public void onPreferencesLoaded(Prefs prefs) {
                                prefs.putBoolean("player_equalizer", isChecked);
                            }
                        });

                        if (equalizer != null && EqualizerDialog.this.listener != null) {
                            EqualizerDialog.this.listener.onEqualizerChanged(isChecked, equalizer);
                        }
                    }
                }
            });

            // The box, the equalizer, the six sliders and the spinner are all filled from one
            // preferences load. Because the equalizer field is only assigned here, the null checks
            // elsewhere pass only after this callback has run.
            Prefs.load(getActivity(), new Prefs.PreferencesCallback() {
                @Override
                public void onPreferencesLoaded(Prefs prefs) {
                    if (isAdded()) {
                        enabledBox.setChecked(prefs.getBoolean("player_equalizer", false), true);

                        equalizer = Equalizer.fromPreferences(prefs);

                        // Stored band values are multiplied by ten and cut to int, so a value of
                        // 1.25 becomes progress 12.
                        ds1.setProgress((int) (equalizer.getBand(0) * 10));
                        ds2.setProgress((int) (equalizer.getBand(1) * 10));
                        ds3.setProgress((int) (equalizer.getBand(2) * 10));
                        ds4.setProgress((int) (equalizer.getBand(3) * 10));
                        ds5.setProgress((int) (equalizer.getBand(4) * 10));
                        ds6.setProgress((int) (equalizer.getBand(5) * 10));

                        // Falls back to position 0 when no preset index has been stored.
                        profile.setSelection(prefs.getInt("player_equalizer_preset", 0));
                        // attach the listener after the initial selection has been applied
                        profile.post(new Runnable() {
                            @Override
                            public void run() {
                                profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        Console.log("onItemSelected " + position);
                                        // Positions 1 to 7 apply the preset with the same index.
                                        // Position 0, or any other position, changes nothing.
                                        switch (position) {
                                            case 1:
                                                applyPreset(1);
                                                break;
                                            case 2:
                                                applyPreset(2);
                                                break;
                                            case 3:
                                                applyPreset(3);
                                                break;
                                            case 4:
                                                applyPreset(4);
                                                break;
                                            case 5:
                                                applyPreset(5);
                                                break;
                                            case 6:
                                                applyPreset(6);
                                                break;
                                            case 7:
                                                applyPreset(7);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
        return dialog;
    }
}
