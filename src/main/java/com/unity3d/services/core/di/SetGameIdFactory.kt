package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonSetGameId
import com.unity3d.ads.core.domain.SetGameId

/**
 * Factory! Creates [SetGameId] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class SetGameIdFactory(private val registry: ServicesRegistry) :
    () -> SetGameId {
    /**
     * Uses the same unnamed SessionRepository key as GetGameIdFactory, so setter and getter share
     * one repository only if the registry returns one instance.
     */
    override fun invoke(): SetGameId {
        return CommonSetGameId(
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
    }
}
