/*
 * Wraps a single InterstitialMain section, and its toString nests that section's own string, so a
 * null section prints as null.
 */
package app.remote2;

import androidx.annotation.NonNull;

public class Adverts {

    public InterstitialMain interstitial_main;

    @NonNull
    @Override
    public String toString() {
        return "Adverts{" +
                "interstitial_main=" + interstitial_main +
                '}';
    }
}
