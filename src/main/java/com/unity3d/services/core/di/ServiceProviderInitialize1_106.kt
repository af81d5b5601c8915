/*
 * Builds an AndroidGetAdPlayerContext from the device info and session repositories taken from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdPlayerContext

/**
 * Unlike most neighbouring factories, this lambda is typed with the concrete class rather than an
 * interface.
 */
internal fun getAdPlayerContextFactory(registry: ServicesRegistry): () -> AndroidGetAdPlayerContext = {
    AndroidGetAdPlayerContext(
        registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
    )
}
