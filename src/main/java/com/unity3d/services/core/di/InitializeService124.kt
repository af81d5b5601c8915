/*
 * Creates GetCachedAsset from the cache repository, the Android Context and the CacheWebViewAssets
 * use case, all taken from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CacheWebViewAssets
import com.unity3d.ads.core.domain.GetCachedAsset

internal class InitializeService124(private val registry: ServicesRegistry) :
    () -> GetCachedAsset {

    override fun invoke(): GetCachedAsset {
        // This factory constructs the concrete class directly, so GetCachedAsset is both the
        // returned type and the implementation. The Context lookup succeeds only if a Context was
        // registered under this key.
        return GetCachedAsset(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    CacheRepository::class
                )
            ) as CacheRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    Context::class
                )
            ) as Context,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    CacheWebViewAssets::class
                )
            ) as CacheWebViewAssets
        )
    }
}
