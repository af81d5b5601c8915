/*
 * Assembles AndroidHandleFocusCounters from four registry services: the session and focus
 * repositories, the ad-activity check and the default_dispatcher CoroutineDispatcher.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize206(

    private val registry: ServicesRegistry,

    ) : Lambda<AndroidHandleFocusCounters>(0), () -> AndroidHandleFocusCounters {

    /**
     * Lookups run in parameter order, so SessionRepository is resolved first. The providers shown
     * for FocusRepository and AndroidGetIsAdActivity resolve their own dependencies from the same
     * registry, and AndroidGetIsAdActivity takes the SessionRepository too.
     */
    override fun invoke(): AndroidHandleFocusCounters =

        AndroidHandleFocusCounters(registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository, registry.resolveService(ServiceKey("", FocusRepository::class)) as FocusRepository, registry.resolveService(ServiceKey("", AndroidGetIsAdActivity::class)) as AndroidGetIsAdActivity, registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher)

}
