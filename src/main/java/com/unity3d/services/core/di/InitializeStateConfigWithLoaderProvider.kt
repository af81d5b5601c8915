/*
 * Builds InitializeStateConfigWithLoader from four registry lookups: the SDK dispatchers, the
 * InitializeStateNetworkError state, the token storage and the SDK metrics sender.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import com.unity3d.services.core.request.metrics.SDKMetricsSender
import com.unity3d.services.ads.token.TokenStorage

internal class InitializeStateConfigWithLoaderProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateConfigWithLoader {

    override fun invoke(): InitializeStateConfigWithLoader {
        // The network error state is requested by the same key that InitializeStateLoadWebProvider
        // uses, so both states receive whatever the registry returns for it.
        return InitializeStateConfigWithLoader(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("", InitializeStateNetworkError::class)) as InitializeStateNetworkError, registry.resolveService(ServiceKey("", TokenStorage::class)) as TokenStorage, registry.resolveService(ServiceKey("", SDKMetricsSender::class)) as SDKMetricsSender
        )
    }
}
