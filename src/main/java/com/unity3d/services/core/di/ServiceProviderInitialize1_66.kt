/*
 * Supplies an SDKPropertiesManager by building a new AndroidSDKPropertiesManager on each invoke,
 * with no dependencies to resolve.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidSDKPropertiesManager
import com.unity3d.ads.core.data.manager.SDKPropertiesManager

internal object ServiceProviderInitialize1_66 : () -> SDKPropertiesManager {
    override fun invoke(): SDKPropertiesManager {
        return AndroidSDKPropertiesManager()
    }
}
