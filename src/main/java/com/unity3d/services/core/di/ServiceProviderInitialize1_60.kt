/*
 * Builds an AndroidRemoteCacheDataSource as the CacheDataSource from four registry lookups. The
 * AdLoadingHolder is keyed "io_dispatcher", and CreateFile, GetFileExtensionFromUrl and HttpClient
 * use the empty qualifier.
 */
package com.unity3d.services.core.di

import coroutines.AdLoadingHolder
import com.unity3d.ads.core.data.datasource.AndroidRemoteCacheDataSource
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.services.core.network.core.HttpClient

internal class ServiceProviderInitialize1_60(private val registry: ServicesRegistry) : () -> CacheDataSource {
    override fun invoke(): CacheDataSource {
        // Arguments go in the constructor's order: the "io_dispatcher" holder, then file creation,
        // extension parsing and the HTTP client.
        return AndroidRemoteCacheDataSource(registry.resolveService(ServiceKey("io_dispatcher", AdLoadingHolder::class)) as AdLoadingHolder, registry.resolveService(ServiceKey("", CreateFile::class)) as CreateFile, registry.resolveService(ServiceKey("", GetFileExtensionFromUrl::class)) as GetFileExtensionFromUrl, registry.resolveService(ServiceKey("", HttpClient::class)) as HttpClient)
    }
}
