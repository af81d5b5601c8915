/*
 * Mutable holder for a single long duration, printed by toString as "{duration=N}".
 */
package com.hv.galsarel.proto;

import androidx.annotation.NonNull;

public class DurationInfo {

    public long duration;

    public long getDuration() {
        return duration;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "duration=" + getDuration() +
                '}';
    }

}
