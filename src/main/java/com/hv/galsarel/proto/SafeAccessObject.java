/*
 * Holds one nullable value whose set, presence check and read each synchronize on mLock, which
 * subclasses reuse for compound checks.
 */
package com.hv.galsarel.proto;

import android.support.annotation.Nullable;

public class SafeAccessObject<T extends Cloneable> {

    protected final Object mLock = new Object();
    protected T mObject;

    public SafeAccessObject() {

    }

    /**
     * Returns this for chaining; hasObject followed by getObject takes the lock twice, so the
     * value may change between them.
     */
    public SafeAccessObject setObject(@Nullable T object) {
        synchronized (mLock) {
            mObject = object;
            return this;
        }
    }

    public boolean hasObject() {
        synchronized (mLock) {
            return mObject != null;
        }
    }

    @Nullable
    public T getObject() {
        synchronized (mLock) {
            return mObject;
        }
    }
}
