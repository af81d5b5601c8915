/*
 * Adds StationsItem-specific reads that test the item and its id while holding the inherited lock
 * once, so no other thread can swap the item between check and read.
 */
package com.hv.galsarel.proto;

import android.support.annotation.Nullable;

import com.hv.galsarel.data.StationsItem;

public class SafeStationObject extends SafeAccessObject<StationsItem> {

    public SafeStationObject() {
        super();
    }

    public boolean hasValidId() {
        synchronized (mLock) {
            return mObject != null && mObject.id != null;
        }
    }

    @Nullable
    public StationsItem getCloned() {
        synchronized (mLock) {
            // The caller gets a clone rather than the held instance, so later setObject calls do
            // not replace what it holds.
            return mObject != null ? (StationsItem) mObject.clone() : null;
        }
    }

    public long getStationId(long defValue) {
        synchronized (mLock) {
            // Falls back to defValue when there is no item or its id is null.
            return mObject != null && mObject.id != null ? mObject.id : defValue;
        }
    }
}
