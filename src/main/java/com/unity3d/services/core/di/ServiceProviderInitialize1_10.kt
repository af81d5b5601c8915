/*
 * Returns a lambda that asks UnityAdsModule.transactionCoroutineScope for a q0_2, wiring in three
 * registry services.
 */
package com.unity3d.services.core.di

import cl.e2_2
import cl.n0_2
import cl.q0_2
import com.unity3d.services.core.domain.ISDKDispatchers

/**
 * Lookups run on each invocation, not when this factory is created; the "sdk" and "public_job"
 * names pick which registrations are used.
 */
internal fun transactionCoroutineScopeFactory(moduleInstance: UnityAdsModule, registry: ServicesRegistry): () -> q0_2 = {
    moduleInstance.transactionCoroutineScope(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("sdk", n0_2::class)) as n0_2,
        registry.resolveService(ServiceKey("public_job", e2_2::class)) as e2_2
    )
}
