/*
 * Provides AndroidGetIsAdActivity, whose only dependency is the SessionRepository looked up from
 * the registry when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize204(

    private val registry: ServicesRegistry,

    ) : Lambda<AndroidGetIsAdActivity>(0), () -> AndroidGetIsAdActivity {

    /**
     * The factory keeps no instance of its own.
     */
    override fun invoke(): AndroidGetIsAdActivity =

        AndroidGetIsAdActivity(registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository)

}
