/*
 * Produces the native-configuration DataStore of ByteStringStore through the module's
 * nativeConfigurationDataStore, passing it the registry's Context and the io_dispatcher
 * dispatcher.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize21(

    private val module: UnityAdsModule,

    private val registry: ServicesRegistry,

    ) : Lambda<DataStore<ByteStringStoreOuterClass.ByteStringStore>>(0),
    () -> DataStore<ByteStringStoreOuterClass.ByteStringStore> {

    /**
     * Context is resolved before the dispatcher. The named io_dispatcher key keeps this store off
     * the default_dispatcher used by the repository providers.
     */
    override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> =

        module.nativeConfigurationDataStore(registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher)

}
