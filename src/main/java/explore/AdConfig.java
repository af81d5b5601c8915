/*
 * Interface for the ad settings a list needs: count, a size with fallback, and an optional format
 * and unit id.
 */
package explore;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;

public interface AdConfig {

    int getAdCount();

    AdSize getAdSize();

    AdSize getAdSizeFallback();

    @Nullable
    String getAdFormat();

    @Nullable
    String getAdUnitId();
}
