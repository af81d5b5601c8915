/*
 * Uses the same wiring as the transaction scope factory, but delegates to
 * UnityAdsModule.getTokenCoroutineScope to build the q0_2.
 */
package com.unity3d.services.core.di

import cl.e2_2
import cl.n0_2
import cl.q0_2
import com.unity3d.services.core.domain.ISDKDispatchers

/**
 * The dispatchers, the "sdk" n0_2 and the "public_job" e2_2 are resolved on each invocation.
 */
internal fun getTokenCoroutineScopeFactory(moduleInstance: UnityAdsModule, registry: ServicesRegistry): () -> q0_2 = {
    moduleInstance.getTokenCoroutineScope(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("sdk", n0_2::class)) as n0_2,
        registry.resolveService(ServiceKey("public_job", e2_2::class)) as e2_2
    )
}
