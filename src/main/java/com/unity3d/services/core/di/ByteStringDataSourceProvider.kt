/*
 * Turns the DataStore registered as privacy.pb into a ByteStringDataSource by passing it to the
 * module's privacyDataStore overload that takes a DataStore.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource

internal class ByteStringDataSourceProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> ByteStringDataSource {

    override fun invoke(): ByteStringDataSource {
        return moduleInstance.privacyDataStore(
             registry.resolveService(ServiceKey("privacy.pb", DataStore::class)) as DataStore<*>
        )
    }
}
