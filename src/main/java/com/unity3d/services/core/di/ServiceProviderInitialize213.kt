/*
 * Creates CleanUpWhenOpportunityExpires with the CoroutineDispatcher registered under
 * default_dispatcher, its only dependency, which is resolved again on each invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize213(

    private val registry: ServicesRegistry,

    ) : Lambda<CleanUpWhenOpportunityExpires>(0), () -> CleanUpWhenOpportunityExpires {

    override fun invoke(): CleanUpWhenOpportunityExpires =

        CleanUpWhenOpportunityExpires(registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher)

}
