/*
 * Builds OrientationRepository from the same two inputs as FocusRepository: the
 * AndroidGetLifecycleFlow service and the default_dispatcher CoroutineDispatcher.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize214(

    private val registry: ServicesRegistry,

    ) : Lambda<OrientationRepository>(0), () -> OrientationRepository {

    /**
     * The lifecycle flow is resolved before the dispatcher, and both casts must succeed or
     * construction fails.
     */
    override fun invoke(): OrientationRepository =

        OrientationRepository(registry.resolveService(ServiceKey("", AndroidGetLifecycleFlow::class)) as AndroidGetLifecycleFlow, registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher)

}
