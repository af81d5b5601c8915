/*
 * Produces the coroutine scope for scar signal work by delegating to
 * UnityAdsModule.scarSignalsCoroutineScope with three dependencies taken from the registry.
 */
package com.unity3d.services.core.di

import coroutines.PublicJob
import coroutines.SdkCoroutineScope
import coroutines.ScarCoroutineScope

import com.unity3d.services.core.domain.ISDKDispatchers

internal class InitializeService12(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> ScarCoroutineScope {

    override fun invoke(): ScarCoroutineScope {
        // The parent scope and job are looked up under the names "sdk" and "public_job", so they
        // must be registered under exactly those names. Otherwise the lookup cannot find them even
        // though the class matches.
        return moduleInstance.scarSignalsCoroutineScope(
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
