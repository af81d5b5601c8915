/*
 * Produces the coroutine scope for offerwall signal work through
 * UnityAdsModule.offerwallSignalsCoroutineScope, using three registry dependencies.
 */
package com.unity3d.services.core.di

import coroutines.PublicJob
import coroutines.SdkCoroutineScope
import coroutines.ScarCoroutineScope

import com.unity3d.services.core.domain.ISDKDispatchers

internal class InitializeService13(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> ScarCoroutineScope {

    override fun invoke(): ScarCoroutineScope {
        // The inputs match InitializeService12 exactly: dispatchers first, then the scope named
        // "sdk" and the job named "public_job". Only the module method differs. The two named keys
        // must match how those services were registered, or the lookups cannot find them.
        return moduleInstance.offerwallSignalsCoroutineScope(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    ISDKDispatchers::class
                )
            ) as ISDKDispatchers,
            registry.resolveService(
                key = ServiceKey(
                    "sdk",
                    SdkCoroutineScope::class
                )
            ) as SdkCoroutineScope,
            registry.resolveService(
                key = ServiceKey(
                    "public_job",
                    PublicJob::class
                )
            ) as PublicJob
        )
    }
}
