/*
 * Needs no dependencies, so it is a singleton object without a registry; each invoke still returns
 * a fresh AndroidGetSharedDataTimestamps.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

internal object InitializeService121 :
    () -> GetSharedDataTimestamps {

    override fun invoke(): GetSharedDataTimestamps {
        return AndroidGetSharedDataTimestamps()
    }
}
