/*
 * Produces the ByteStringDataSource by handing the module's privacyFsmDataStore factory the
 * DataStore registered under the name privacy_fsm.pb.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize20(

    private val module: UnityAdsModule,

    private val registry: ServicesRegistry,

    ) : Lambda<ByteStringDataSource>(0), () -> ByteStringDataSource {

    /**
     * Generic types are erased, so the cast checks only that the object is a DataStore; its
     * ByteStringStore element type is taken from the named key.
     */
    override fun invoke(): ByteStringDataSource =

        module.privacyFsmDataStore(registry.resolveService(ServiceKey("privacy_fsm.pb", DataStore::class)) as DataStore<ByteStringStoreOuterClass.ByteStringStore>)

}
