/*
 * Edits a five-band equalizer plus a preamp volume for the player, with a row of presets. Band
 * seek bars hold gain as tenths offset by 150, so progress 150 is 0.0 and each step is 0.1; the
 * preamp bar holds volume times 100. EqualizerViewModel supplies the presets, the saved band state
 * and the enabled flag. equalizerState keeps the working values, and saveBands copies the bars
 * into it, saves it through the view model and applies it to PlayerService. Dragging a band clears
 * the preset choice and turns the equalizer on; picking a preset animates the bars to its values
 * and saves once the animation is done.
 */
package com.hv.galsarel.activities;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.services.PlayerService;

import app.storage.EqualizerProfileItem;

import app.annotations.ActivityName;
import base.BasePlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.log.Logger;

import app.equalizer.EqualizerViewModel;

import app.theme.ThemeHelper;

import app.player3.EqualizerSettings;

import events.EqualizerEvent;

@ActivityName(simpleActivityName = "Equalizer")
public class EqualizerActivity extends BasePlayerActivity {

    /**
     * Lets ObjectAnimator drive SeekBar progress for preset changes. set goes through setProgress,
     * so the change listener gets fromUser false and does not save during the animation.
     */
    private static final Property<SeekBar, Integer> PROGRESS_PROPERTY =
        new Property<SeekBar, Integer>(Integer.class, "progress") {
            @Override
            public Integer get(SeekBar seekBar) {
                return seekBar.getProgress();
            }

            @Override
            public void set(SeekBar seekBar, Integer value) {
                seekBar.setProgress(value);
            }
        };

    private SeekBar preampBar;
    private SeekBar bandBar1, bandBar2, bandBar3, bandBar4, bandBar5;
    private final List<SeekBar> bandBars = new ArrayList<>();
    private final List<TextView> bandLabels = new ArrayList<>();
    private LinearLayout presetContainer;
    private CheckableLinearLayout enabledToggle;
    private EqualizerViewModel presetViewModel;
    private EqualizerSettings equalizerState;
    private ColorStateList checkedTint, uncheckedTint;

    /**
     * Rebuilds the preset row each time the profiles LiveData emits. Each item's tag is its
     * EqualizerProfileItem, which the click handler and updatePresetChecks read back. The preset
     * whose _id equals the saved selection is checked; with no match, updatePresetChecks(null)
     * checks the one whose sort is -1.
     */
    private void onPresetsLoaded(final ArrayList<EqualizerProfileItem> presets) {

        presetContainer.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(this);
        final Long savedPresetId = presetViewModel.getSelectedProfileId();
        EqualizerProfileItem selectedPreset = null;

        for (EqualizerProfileItem preset : presets) {

            final CheckedTextView tv = (CheckedTextView) inflater.inflate(
                R.layout.item_equalizer_preset,
                presetContainer,
                false
            );

            tv.setText(preset.name);
            tv.setTag(preset);
            tv.setOnClickListener(this::onPresetClicked);
            // While the equalizer is off, every check mark is greyed whether checked or not.
            if (enabledToggle.isChecked()) {
                DrawableCompat.setTintList(tv.getCheckMarkDrawable(), checkedTint);
            } else {
                DrawableCompat.setTintList(tv.getCheckMarkDrawable(), uncheckedTint);
            }

            presetContainer.addView(tv);

            if (savedPresetId != null && Objects.equals(preset._id, savedPresetId)) {
                selectedPreset = preset;
            }
        }

        updatePresetChecks(selectedPreset);
    }

    private void onPresetClicked(View view) {

        final EqualizerProfileItem preset = (EqualizerProfileItem) view.getTag();
        final EqualizerProfileItem.EqualizerBands bands = preset.extractBands(preset._id == -1);
        presetViewModel.setSelectedProfileId(preset._id);
        // The working state is fetched again from the view model after the selection changes, with
        // no bundle.
        equalizerState = presetViewModel.getBandSettings(null);

        if (bands != null) {

            for (int i = 0; i < 5; ++i) {
                // Gain to progress: a band value of -3.5 gives (int)(-35.0) + 150 = 115, and 0
                // gives 150. The cast truncates toward zero, so digits past the first decimal are
                // dropped.
                final int value = (int) (bands.getBandValue(i) * 10) + 150;
                animateBandTo(bandBars.get(i), value);
            }
            enabledToggle.setChecked(true, true);
            // The save waits 300 ms, so the 250 ms bar animations have ended and bandGain reads
            // the target values.
            new Handler().postDelayed(this::saveBands, 300);
        }

        updatePresetChecks(preset);
    }

    /**
     * Matches the checked item by name, not by id. With null, the preset whose sort is -1 is
     * checked, which is the state band drags leave.
     */
    private void updatePresetChecks(EqualizerProfileItem checkedPreset) {
        for (int i = 0; i < presetContainer.getChildCount(); ++i) {
            final CheckedTextView tv = (CheckedTextView) presetContainer.getChildAt(i);
            EqualizerProfileItem preset = (EqualizerProfileItem) tv.getTag();
            if (checkedPreset != null) {
                tv.setChecked(TextUtils.equals(checkedPreset.name, preset.name));
            } else {
                tv.setChecked(preset.sort == -1);
            }
        }
    }

    private void animateBandTo(SeekBar bar, int target) {

        ObjectAnimator anim = ObjectAnimator.ofInt(
            bar,
            PROGRESS_PROPERTY,
            bar.getProgress(),
            target
        );
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    /**
     * Inverse of the preset mapping: progress 115 gives (115 - 150) / 10 = -3.5.
     */
    private float bandGain(int index) {
        final int progress = bandBars.get(index).getProgress();
        return (progress - 150) / 10.f;
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void onEnabledChanged(CompoundButton buttonView, boolean isChecked) {
        saveBands();
        updateCheckTints();
    }

    private void applyToService(PlayerService service) {
        service.applyEqualizer(enabledToggle.isChecked(), equalizerState);
    }

    /**
     * Reads all five bands and the preamp, refreshes the band labels, saves the state with the
     * enabled flag and pushes it to the player service. It runs on each user drag step, at the end
     * of a band drag, on toggle changes and after a preset animation.
     */
    private void saveBands() {

        for (int i = 0; i < 5; ++i) {
            final float value = bandGain(i);
            equalizerState.setBand(i, value);
            bandLabels.get(i).setText(String.format(Locale.getDefault(), "%.1f", value));
        }

        // Preamp progress 80 becomes volume 0.8; onCreate applies the inverse when it restores the
        // bar.
        equalizerState.setVolume(preampBar.getProgress() / 100.f);
        presetViewModel.saveBandSettings(equalizerState, enabledToggle.isChecked());

        PlayerService.runOnService(this::applyToService);
        applyTintColors(enabledToggle.isChecked());

        Logger.dispatchMessage(new EqualizerEvent(this));
    }

    private void updateCheckTints() {
        for (int i = 0; i < presetContainer.getChildCount(); ++i) {
            final CheckedTextView tv = (CheckedTextView) presetContainer.getChildAt(i);
            if (enabledToggle.isChecked()) {
                DrawableCompat.setTintList(tv.getCheckMarkDrawable(), checkedTint);
            } else {
                DrawableCompat.setTintList(tv.getCheckMarkDrawable(), uncheckedTint);
            }
        }
    }

    /**
     * Colours all six bars and their thumbs, using the primary theme colour when enabled and the
     * greyed text colour when not. Before Lollipop, the progress drawable gets a colour filter
     * instead of a tint list.
     */
    private void applyTintColors(boolean enabled) {

        final int color;

        if (enabled) {
            color = ThemeHelper.getThemeColor(this, R.attr.theme_primary);
        } else {
            color = ThemeHelper.getThemeColor(this, R.attr.theme_text_grayed);
        }

        SeekBar[] bars = new SeekBar[]{preampBar, bandBar1, bandBar2, bandBar3, bandBar4, bandBar5};
        for (SeekBar bar : bars) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                bar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                bar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            bar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getAppBarMode() {
        return 2;
    }

    @Override
    public boolean isPlayerScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        final Window window = getWindow();
        window.getDecorView()
            .setBackgroundColor(ThemeHelper.getBackgroundColor(this));

        final Toolbar toolbar = findViewById(R.id.toolbar);

        // checkedTint shows the primary colour only on checked items; uncheckedTint greys both
        // states and is used while the equalizer is off.
        checkedTint = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{
                ThemeHelper.getThemeColor(this, R.attr.theme_text_grayed),
                ThemeHelper.getThemeColor(this, R.attr.theme_primary)
            }
        );

        uncheckedTint = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{
                ThemeHelper.getThemeColor(this, R.attr.theme_text_grayed),
                ThemeHelper.getThemeColor(this, R.attr.theme_text_grayed)
            }
        );

        ViewModelProvider factory = new ViewModelProvider(this);
        presetViewModel = factory.get(EqualizerViewModel.class);
        presetViewModel.getProfiles().observe(this, this::onPresetsLoaded);

        preampBar = findViewById(R.id.preamp_seekbar);
        presetContainer = findViewById(R.id.preset_container);
        enabledToggle = findViewById(R.id.enabled_checkbox);

        bandBar1 = findViewById(R.id.bandBar1);
        bandBar2 = findViewById(R.id.bandBar2);
        bandBar3 = findViewById(R.id.bandBar3);
        bandBar4 = findViewById(R.id.bandBar4);
        bandBar5 = findViewById(R.id.bandBar5);

        bandBars.add(bandBar1);
        bandBars.add(bandBar2);
        bandBars.add(bandBar3);
        bandBars.add(bandBar4);
        bandBars.add(bandBar5);

        bandLabels.add(findViewById(R.id.bandValue1));
        bandLabels.add(findViewById(R.id.bandValue2));
        bandLabels.add(findViewById(R.id.bandValue3));
        bandLabels.add(findViewById(R.id.bandValue4));
        bandLabels.add(findViewById(R.id.bandValue5));

        // equalizerState is written to the bundle in onSaveInstanceState, and that bundle is
        // passed back here on recreation.
        equalizerState = presetViewModel.getBandSettings(savedInstanceState);

        for (int i = 0; i < bandBars.size(); ++i) {
            float gain = equalizerState.getBand(i);
            // Setting 0 first means the target is a change from the bar's current value unless the
            // target itself is 0.
            bandBars.get(i).setProgress(0);
            bandBars.get(i).setProgress((int) (gain * 10) + 150);
            bandLabels.get(i).setText(String.format(Locale.getDefault(), "%.1f", gain));
        }

        preampBar.setProgress(0);
        preampBar.setProgress((int) (equalizerState.getVolume() * 100.f));

        toolbar.setNavigationContentDescription(getResources().getString(R.string.toolbar_navigate_up));
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        toolbar.setNavigationIcon(ThemeHelper
            .getTintedDrawable(
                this,
                R.drawable.ic_arrow_back,
                ThemeHelper.getThemeColor(this, R.attr.theme_text)
            )
        );

        toolbar.setTitle(R.string.equalizer_title);
        ThemeHelper.applyToolbarStyle(toolbar);

        // One listener serves all five bands and the preamp; it tells them apart by comparing
        // against preampBar.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) saveBands();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching any bar while the equalizer is off turns it on first.
                if (!enabledToggle.isChecked()) {
                    enabledToggle.setChecked(true, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only band drags clear the preset choice; preamp drags save only through
                // onProgressChanged.
                if (seekBar != preampBar) {
                    presetViewModel.setSelectedProfileId(-1L);
                    updatePresetChecks(null);
                    saveBands();
                }
            }
        };

        for (SeekBar bar : bandBars) {
            bar.setOnSeekBarChangeListener(seekBarListener);
        }
        preampBar.setOnSeekBarChangeListener(seekBarListener);

        boolean isEnabled = presetViewModel.isEqualizerEnabled();
        applyTintColors(isEnabled);
        enabledToggle.setChecked(isEnabled, true);
        // The listener is attached after the stored flag is applied, so restoring it here does not
        // save or retint.
        enabledToggle.setOnCheckedChangeListener(this::onEnabledChanged);

        initPlayerHost();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        equalizerState.saveToBundle(outState);
        super.onSaveInstanceState(outState);
    }
}
