/*
 * Supplies a ByteStringDataSource backed by an AndroidLegacyConfigStoreDataSource, which receives
 * the StorageManager resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLegacyConfigStoreDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.StorageManager

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize16(private val registry: ServicesRegistry) : Lambda<ByteStringDataSource>(0), () -> ByteStringDataSource {
    override fun invoke(): ByteStringDataSource {
        // Every invoke builds a new data source with a fresh StorageManager lookup, and callers
        // see only the ByteStringDataSource interface.
        return AndroidLegacyConfigStoreDataSource(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = StorageManager::class)) as StorageManager,
        )
    }
}
