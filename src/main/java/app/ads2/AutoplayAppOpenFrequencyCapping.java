/*
 * Frequency cap for autoplay app-open ads: it gives FrequencyCapping its own Prefs keys for the
 * limit and the count, so they are stored apart from the other caps.
 */
package app.ads2;

import android.content.Context;

import androidx.annotation.NonNull;

public class AutoplayAppOpenFrequencyCapping extends FrequencyCapping {

    public AutoplayAppOpenFrequencyCapping(@NonNull Context c) {
        super(c);
    }

    @Override
    public String getImpressionsKey() {
        return "ads_autoplay_app_open_frequency_capping_impressions";
    }

    @Override
    public String getCounterKey() {
        return "ads_autoplay_app_open_frequency_capping_counter";
    }
}
