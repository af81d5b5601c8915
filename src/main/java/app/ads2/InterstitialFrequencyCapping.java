/*
 * Frequency cap for interstitial ads: it only supplies the Prefs keys that FrequencyCapping uses
 * for the limit and the impression count.
 */
package app.ads2;

import android.content.Context;

import androidx.annotation.NonNull;

public class InterstitialFrequencyCapping extends FrequencyCapping {

    public InterstitialFrequencyCapping(@NonNull Context c) {
        super(c);
    }

    @Override
    public String getImpressionsKey() {
        return "ads_interstitial_frequency_capping_impressions";
    }

    @Override
    public String getCounterKey() {
        return "ads_interstitial_frequency_capping_counter";
    }
}
