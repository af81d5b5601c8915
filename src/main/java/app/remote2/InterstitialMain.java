/*
 * Single-flag holder whose cache_now starts at 0, so it reads 0 rather than null until something
 * sets it.
 */
package app.remote2;

import androidx.annotation.NonNull;

public class InterstitialMain {

    public Integer cache_now = 0;

    @NonNull
    @Override
    public String toString() {
        return "InterstitialMain{" +
                "cache_now=" + cache_now +
                '}';
    }
}
