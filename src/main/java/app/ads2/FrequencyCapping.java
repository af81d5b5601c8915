/*
 * Counts ad impressions against a limit, both read from Prefs under keys that each subclass
 * supplies. Subclasses must return fixed keys, because the base constructor calls them through
 * loadCounters. Each change to the count is written back to Prefs at once. Callers check isCapped
 * or isCappedAfter before showing an ad, and call recordImpression after showing one.
 */
package app.ads2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FrequencyCapping {

    private final AtomicInteger limit = new AtomicInteger(1);
    private final AtomicInteger impressions = new AtomicInteger(0);

    private final Prefs prefs;

    public FrequencyCapping(@NonNull Context c) {
        prefs = Prefs.getInstance(c);
        loadCounters();
    }

    private void saveCounter() {
        prefs.putInt(getCounterKey(), impressions.get());
    }

    public int getDefaultLimit() {
        return 1;
    }


    public abstract String getImpressionsKey();

    public abstract String getCounterKey();

    /**
     * The count is clamped at the limit. With limit 2 and count 2, the next call increments to 3
     * and sets the count back to 2. With limit 0, the count always stays at 0.
     */
    public synchronized void recordImpression() {
        if (impressions.incrementAndGet() > limit.get()) {
            impressions.set(limit.get());
        }
        saveCounter();
    }

    public synchronized boolean isCapped() {
        return isCappedAfter(0);
    }

    /**
     * Example: limit 3, count 2, offset 1 gives 3 >= 3, so it is capped. A limit of 0 or less
     * never caps.
     */
    public synchronized boolean isCappedAfter(int offset) {
        return limit.get() > 0 && (impressions.get() + offset) >= limit.get();
    }

    public void loadCounters() {
        limit.set(prefs.getInt(getImpressionsKey(), getDefaultLimit()));
        impressions.set(prefs.getInt(getCounterKey(), 0));
    }

    public synchronized void resetCounter() {
        impressions.set(0);
        saveCounter();
    }
}
