/*
 * Holds five equalizer band values and a volume, and moves them between preferences, a Bundle and
 * text. Band keys take a prefix from the caller, but the volume key never does, so every prefix
 * shares one stored volume. loadCurrent picks the prefix from the stored profile id.
 */
package app.player3;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class EqualizerSettings {

	// ---------------------------------------------------------------------------------------------
	// Variables

	private float[] bands = new float[5];
	private float preamp = 1f;
	private float volume = 0f;

	// ---------------------------------------------------------------------------------------------
	// Factories and loaders

	@NonNull
	public static EqualizerSettings load(@NonNull Prefs prefs, String prefix) {
		EqualizerSettings settings = new EqualizerSettings();
		for(int i = 0; i < 5; i++) {
			settings.bands[i] = prefs.getFloat(prefix + "player_equalizer_band" + i, 0f);
		}
		settings.volume = prefs.getFloat("player_equalizer_volume", 0f);
		return settings;
	}

	public static EqualizerSettings fromBundle(@NonNull Bundle bundle) {
		EqualizerSettings settings = new EqualizerSettings();
		// Defaults to 1 when the bundle has no volume, whereas load defaults to 0.
		settings.volume = bundle.getFloat("player_equalizer_volume", 1f);
		float[] ba = bundle.getFloatArray("player_equalizer_band");
		// A bundle without bands yields five zero bands.
		if(ba == null) {
			ba = new float[5];
		}
		settings.bands = ba;
		return settings;
	}

	public static EqualizerSettings loadCurrent(@NonNull Prefs prefs) {
		long profile = prefs.getLong("player_equalizer_profile", -1);
		// A profile id of 0 or more selects unprefixed keys. A missing id reads as -1 and selects
		// keys such as custom_player_equalizer_band0.
		String prefix = profile >= 0 ? "" : "custom_";
		return load(prefs, prefix);
	}

	// ---------------------------------------------------------------------------------------------
	// Methods

	public String toCsv() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 5; i++) {
			// The int cast drops the fraction toward zero, so bands 3.7, -2.5, 0, 1, 4 give
			// 3,-2,0,1,4.
			sb.append((int) bands[i]);
			sb.append(",");
		}
		// Cuts off the comma that the loop leaves after the last value.
		sb = new StringBuilder(sb.substring(0, sb.length() - 1));
		return sb.toString();
	}

	public float getBand(int index) {
		return bands[index];
	}

	public float getVolume() {
		return volume;
	}

	public void saveToBundle(@NonNull Bundle bundle) {
		bundle.putFloatArray("player_equalizer_band", bands);
		bundle.putFloat("player_equalizer_volume", volume);
	}

	public EqualizerSettings setBand(int index, float value) {
		bands[index] = value;

		return this;
	}

	public EqualizerSettings setVolume(float value) {
		volume = value;
		return this;
	}

	public EqualizerSettings save(@NonNull Prefs prefs, String prefix) {
		for(int i = 0; i < 5; i++) {
			prefs.putFloat(prefix + "player_equalizer_band" + i, bands[i]);
		}
		prefs.putFloat("player_equalizer_volume", volume);
		return this;
	}

	// ---------------------------------------------------------------------------------------------
	// Overridden Methods

	@NotNull
	@Override
	public String toString() {
		// Formats with the default locale, so the decimal separator may be a comma.
		return String.format(Locale.getDefault(), "{bands:[%.1f, %.1f, %.1f, %.1f, %.1f], volume:%.2f}", bands[0], bands[1], bands[2], bands[3], bands[4], volume);
	}
}
