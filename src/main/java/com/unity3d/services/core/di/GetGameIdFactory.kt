package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetGameId
import com.unity3d.ads.core.domain.GetGameId

/**
 * Factory! Creates [GetGameId] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class GetGameIdFactory(private val registry: ServicesRegistry) :
    () -> GetGameId {
    /**
     * Reads through the unnamed SessionRepository key shared with SetGameIdFactory. Each call
     * builds a new CommonGetGameId wrapper.
     */
    override fun invoke(): GetGameId {
        return CommonGetGameId(
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
    }
}
