/*
 * Creates an InitializeStateConfig on each invoke from two registry lookups by type: the SDK
 * dispatchers and an InitializeStateConfigWithLoader, which arrives as a finished object rather
 * than being built here.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader

internal class InitializeStateConfigProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateConfig {

    override fun invoke(): InitializeStateConfig {
        return InitializeStateConfig(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("", InitializeStateConfigWithLoader::class)) as InitializeStateConfigWithLoader
        )
    }
}
