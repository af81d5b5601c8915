package com.hv.galsarel.proto.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.ads2.AdConfig;

/**
 * The banner units of one slot's AdConfig: the high, mid and low unit that are enabled and have
 * an id, in that order; each failure asks for the next.
 */
public class AdUnitResolver {

    private final List<AdUnitConfig.AdUnit> units = new ArrayList<>();
    private int next = 0;

    public AdUnitResolver(@NonNull AdConfig config, @NonNull Context context) {
        addUnit(config.isHighEnabled(), config.getHighUnitId());
        addUnit(config.isMidEnabled(), config.getMidUnitId());
        addUnit(config.isLowEnabled(), config.getLowUnitId());
    }

    private void addUnit(boolean enabled, @Nullable String id) {
        if (enabled && id != null) {
            units.add(new AdUnitConfig.AdUnit(id, 1));
        }
    }

    @Nullable
    public AdUnitConfig.AdUnit nextAdUnit() {
        return next < units.size() ? units.get(next++) : null;
    }
}
