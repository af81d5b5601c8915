package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidCacheWebViewAssets
import com.unity3d.ads.core.domain.CacheWebViewAssets

/**
 * Factory! Creates [CacheWebViewAssets] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class CacheWebViewAssetsFactory(private val registry: ServicesRegistry) :
    () -> CacheWebViewAssets {
    /**
     * Both repositories come from unnamed keys. The cache repository goes first to match the
     * AndroidCacheWebViewAssets constructor order.
     */
    override fun invoke(): CacheWebViewAssets = AndroidCacheWebViewAssets(
        registry.resolveService(
            ServiceKey("", CacheRepository::class)
        ),
        registry.resolveService(
            ServiceKey("", SessionRepository::class)
        )
    )
}
