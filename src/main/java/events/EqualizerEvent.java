package events;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;

import analytics.AnalyticsEvent;

/**
 * "Equalizer Changed" with whether the equalizer is on and the selected profile.
 */
public class EqualizerEvent extends AnalyticsEvent {

    public EqualizerEvent(@NonNull Context context) {
        super("Equalizer Changed");
        Prefs prefs = Prefs.getInstance(context);
        putProperty("Enabled", prefs.getBoolean("player_equalizer", false));
        putProperty("Profile", prefs.getLong("player_equalizer_profile", -1L));
    }
}
