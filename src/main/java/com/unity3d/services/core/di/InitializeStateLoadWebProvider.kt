/*
 * Builds InitializeStateLoadWeb from the SDK dispatchers, the InitializeStateNetworkError state
 * and the HttpClient, all resolved from the registry by type when invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import com.unity3d.services.core.network.core.HttpClient

internal class InitializeStateLoadWebProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateLoadWeb {

    override fun invoke(): InitializeStateLoadWeb {
        // A lookup whose result is not of its cast type throws ClassCastException before the state
        // is constructed.
        return InitializeStateLoadWeb(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("", InitializeStateNetworkError::class)) as InitializeStateNetworkError, registry.resolveService(ServiceKey("", HttpClient::class)) as HttpClient
        )
    }
}
