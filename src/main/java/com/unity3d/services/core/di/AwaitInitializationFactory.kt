package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonAwaitInitialization

/**
 * Factory! Creates [AwaitInitialization] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class AwaitInitializationFactory(private val registry: ServicesRegistry) :
    () -> AwaitInitialization {
    /**
     * Needs only the session repository. Each call wraps whatever the registry returns for that
     * unnamed key in a new CommonAwaitInitialization.
     */
    override fun invoke(): AwaitInitialization = CommonAwaitInitialization(
        registry.resolveService(
            ServiceKey("", SessionRepository::class)
        ),
    )
}
