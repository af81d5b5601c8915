/*
 * Produces a new InitializeStateLoadCache per invocation; its only dependency, the SDK
 * dispatchers, is fetched from the registry by type at that moment.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateLoadCache

internal class InitializeStateLoadCacheProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateLoadCache {

    override fun invoke(): InitializeStateLoadCache {
        return InitializeStateLoadCache(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
