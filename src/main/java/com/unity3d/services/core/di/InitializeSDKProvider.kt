/*
 * Assembles the InitializeSDK task from the registry: the SDK dispatchers, the local config file
 * loader, and one object for each initialize state, from reset through error, config, create,
 * cache load and web load to complete. Each of the nine is resolved by its type when the provider
 * is invoked, so changing how any of those types is provided changes what InitializeSDK receives.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage
import com.unity3d.services.core.domain.task.InitializeSDK
import com.unity3d.services.core.domain.task.InitializeStateComplete
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateCreate
import com.unity3d.services.core.domain.task.InitializeStateError
import com.unity3d.services.core.domain.task.InitializeStateLoadCache
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateReset

internal class InitializeSDKProvider(
    private val registry: ServicesRegistry
) : () -> InitializeSDK {

    override fun invoke(): InitializeSDK {
        // Kotlin evaluates these arguments left to right, so a lookup or cast that throws stops
        // the later lookups and no InitializeSDK is built.
        return InitializeSDK(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("", ConfigFileFromLocalStorage::class)) as ConfigFileFromLocalStorage, registry.resolveService(ServiceKey("", InitializeStateReset::class)) as InitializeStateReset, registry.resolveService(ServiceKey("", InitializeStateError::class)) as InitializeStateError, registry.resolveService(ServiceKey("", InitializeStateConfig::class)) as InitializeStateConfig, registry.resolveService(ServiceKey("", InitializeStateCreate::class)) as InitializeStateCreate, registry.resolveService(ServiceKey("", InitializeStateLoadCache::class)) as InitializeStateLoadCache, registry.resolveService(ServiceKey("", InitializeStateLoadWeb::class)) as InitializeStateLoadWeb, registry.resolveService(ServiceKey("", InitializeStateComplete::class)) as InitializeStateComplete
        )
    }
}
