/*
 * Delegates to UnityAdsModule.omidCoroutineScope, supplies its three arguments from the registry,
 * and returns that call's q0_2 result unchanged.
 */
package com.unity3d.services.core.di

import cl.e2_2
import cl.n0_2
import cl.q0_2
import com.unity3d.services.core.domain.ISDKDispatchers

// Factory for the OMID coroutine scope
// that injects dependencies from com.unity3d.services.core.di.UnityAdsModule.omidCoroutineScope
internal class OmidCoroutineScopeFactory(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry): () -> q0_2 {

    /**
     * Unlike the constructor-based factories, this one keeps a module instance. What comes back is
     * decided by the body of omidCoroutineScope, not by a constructor here.
     */
    override fun invoke(): q0_2 {
        // Two keys are named: the n0_2 under sdk and the e2_2 under public_job. ISDKDispatchers is
        // looked up by type alone.
        return moduleInstance.omidCoroutineScope(
            dispatchers = registry.resolveService(
                ServiceKey(named = "", type = ISDKDispatchers::class)
            ),
            coroutineScope = registry.resolveService(
                ServiceKey(named = "sdk", type = n0_2::class)
            ),
            publicJob = registry.resolveService(
                ServiceKey(named = "public_job", type = e2_2::class)
            ))
    }
}
