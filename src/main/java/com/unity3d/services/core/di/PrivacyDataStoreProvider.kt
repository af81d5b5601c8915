/*
 * Obtains the privacy DataStore of ByteStringStore records from the module's privacyDataStore
 * overload that takes a Context and a dispatcher, and resolves both of those from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import kotlinx.coroutines.CoroutineDispatcher

internal class PrivacyDataStoreProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> DataStore<ByteStringStoreOuterClass.ByteStringStore> {

    override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> {
        // The dispatcher used is the one named io_dispatcher, not the default or main one.
        return moduleInstance.privacyDataStore(
             registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        )
    }
}
