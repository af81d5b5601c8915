/*
 * A stateless provider object: every invoke returns a new AndroidOmidManager without consulting
 * any registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidOmidManager
import com.unity3d.ads.core.data.manager.OmidManager

internal object ServiceProviderInitialize1_65 : () -> OmidManager {
    override fun invoke(): OmidManager {
        return AndroidOmidManager()
    }
}
