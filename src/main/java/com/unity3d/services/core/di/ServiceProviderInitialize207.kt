/*
 * Creates OfferwallAdapterBridge around the CoroutineScope registered under the name
 * offerwall_scope. It is the only CoroutineScope lookup among these providers.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize207(

    private val registry: ServicesRegistry,

    ) : Lambda<OfferwallAdapterBridge>(0), () -> OfferwallAdapterBridge {

    override fun invoke(): OfferwallAdapterBridge =

        OfferwallAdapterBridge(registry.resolveService(ServiceKey("offerwall_scope", CoroutineScope::class)) as CoroutineScope)

}
