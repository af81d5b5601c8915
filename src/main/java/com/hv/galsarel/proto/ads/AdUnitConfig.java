package com.hv.galsarel.proto.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad units of one full-screen format, from the ads config in Prefs: the high, mid and low unit
 * whose status is 1, in that order. A load takes the next one each time it falls back.
 */
public abstract class AdUnitConfig {

    public static class AdUnit {
        public final String id;
        public final int status;

        public AdUnit(@NonNull String id, int status) {
            this.id = id;
            this.status = status;
        }
    }

    private final List<AdUnit> units = new ArrayList<>();
    private int next = 0;

    protected void init(@NonNull Context context) {
        Prefs prefs = Prefs.getInstance(context);
        addUnit(prefs, getHighStatusKey(), getHighUnitIdKey());
        addUnit(prefs, getMidStatusKey(), getMidUnitIdKey());
        addUnit(prefs, getLowStatusKey(), getLowUnitIdKey());
    }

    private void addUnit(@NonNull Prefs prefs, @NonNull String statusKey, @NonNull String unitIdKey) {
        int status = prefs.getInt(statusKey, 0);
        if (status == 1) {
            String id = prefs.getString(unitIdKey);
            units.add(new AdUnit(TextUtils.isEmpty(id) ? getEmptyUnitId() : id, status));
        }
    }

    /**
     * The next unit not tried yet, or null when all were tried.
     */
    @Nullable
    public synchronized AdUnit nextUnit() {
        return next < units.size() ? units.get(next++) : null;
    }

    public abstract String getHighStatusKey();

    public abstract String getHighUnitIdKey();

    public abstract String getMidStatusKey();

    public abstract String getMidUnitIdKey();

    public abstract String getLowStatusKey();

    public abstract String getLowUnitIdKey();

    /**
     * The unit id used for an enabled unit that has no id stored.
     */
    public abstract String getEmptyUnitId();
}
