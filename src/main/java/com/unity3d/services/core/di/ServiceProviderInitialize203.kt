/*
 * Creates the FocusRepository from the lifecycle flow source and the dispatcher registered as
 * default_dispatcher.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize203(

    private val registry: ServicesRegistry,

    ) : Lambda<FocusRepository>(0), () -> FocusRepository {

    /**
     * The dispatcher is looked up by a named key, so other CoroutineDispatcher registrations, such
     * as io_dispatcher, are not picked up here.
     */
    override fun invoke(): FocusRepository =

        FocusRepository(registry.resolveService(ServiceKey("", AndroidGetLifecycleFlow::class)) as AndroidGetLifecycleFlow, registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher)

}
