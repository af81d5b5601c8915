/*
 * Returns a lambda that builds a CommonGetIsFileCache from the CacheRepository and
 * SendDiagnosticEvent services registered under unnamed keys.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CommonGetIsFileCache
import com.unity3d.ads.core.domain.GetIsFileCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * Every call of the lambda constructs a fresh CommonGetIsFileCache.
 */
internal fun getIsFileCacheFactory(registry: ServicesRegistry): () -> GetIsFileCache = {
    CommonGetIsFileCache(
        registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
