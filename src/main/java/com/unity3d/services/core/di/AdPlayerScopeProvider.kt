/*
 * Builds an AdPlayerScope on demand, passing it the coroutine dispatcher that the registry holds
 * under the name default_dispatcher.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import kotlinx.coroutines.CoroutineDispatcher

internal class AdPlayerScopeProvider(
    private val registry: ServicesRegistry
) : () -> AdPlayerScope {

    override fun invoke(): AdPlayerScope {
        return AdPlayerScope(
             registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        )
    }
}
