/*
 * Builds the CacheRepository as an AndroidCacheRepository from nine registry lookups made each
 * time invoke runs. It receives two CacheDataSource entries, keyed "local" and "remote", along
 * with the "io_dispatcher" AdLoadingHolder and six services under the empty qualifier.
 */
package com.unity3d.services.core.di

import android.content.Context
import coroutines.AdLoadingHolder
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.data.repository.AndroidCacheRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.GetCacheDirectory
import com.unity3d.ads.core.domain.work.DownloadPriorityQueue
import com.unity3d.services.core.network.domain.CleanupDirectory

internal class ServiceProviderInitialize1_72(private val registry: ServicesRegistry) : () -> CacheRepository {
    override fun invoke(): CacheRepository {
        // The local source is passed before the remote one. Both share the CacheDataSource type,
        // so swapping the two keys would still compile but would give each role the other store.
        return AndroidCacheRepository(registry.resolveService(ServiceKey("io_dispatcher", AdLoadingHolder::class)) as AdLoadingHolder, registry.resolveService(ServiceKey("", GetCacheDirectory::class)) as GetCacheDirectory, registry.resolveService(ServiceKey("local", CacheDataSource::class)) as CacheDataSource, registry.resolveService(ServiceKey("remote", CacheDataSource::class)) as CacheDataSource, registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository, registry.resolveService(ServiceKey("", CleanupDirectory::class)) as CleanupDirectory, registry.resolveService(ServiceKey("", DownloadPriorityQueue::class)) as DownloadPriorityQueue, registry.resolveService(ServiceKey("", CreateFile::class)) as CreateFile)
    }
}
