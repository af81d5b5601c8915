/*
 * Creates the ScarCoroutineScope by handing three registry services to the module's
 * initCoroutineScope.
 */
package com.unity3d.services.core.di

import coroutines.PublicJob
import coroutines.ScarCoroutineScope
import coroutines.SdkCoroutineScope
import com.unity3d.services.core.domain.ISDKDispatchers

internal class ServiceProviderInitialize1_7(private val module: UnityAdsModule, private val registry: ServicesRegistry) : () -> ScarCoroutineScope {
    override fun invoke(): ScarCoroutineScope {
        // Lookups run left to right: ISDKDispatchers under the empty qualifier, then the
        // SdkCoroutineScope keyed "sdk", then the PublicJob keyed "public_job". All three must
        // resolve before initCoroutineScope is called.
        return module.initCoroutineScope(registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("sdk", SdkCoroutineScope::class)) as SdkCoroutineScope, registry.resolveService(ServiceKey("public_job", PublicJob::class)) as PublicJob)
    }
}
