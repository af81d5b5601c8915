/*
 * Single-method contract for supplying an ads SDK AdSize on request.
 */
package app.station;

import com.google.android.gms.ads.AdSize;

public interface AdSizeProvider {

    AdSize getAdSize();
}
