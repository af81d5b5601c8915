/*
 * Holds a UnityAdsModule as well as the registry. The registry only supplies the inputs, an
 * Android Context and the m0_2 value under the key io_dispatcher, while the module builds the i_2
 * result.
 */
package com.unity3d.services.core.di

import android.content.Context
import cl.m0_2
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import e3.i_2

/**
 * Creates the privacy FSM data store through [UnityAdsModule.privacyFsmDataStore].
 */
internal class PrivacyFsmDataStoreFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> i_2<ByteStringStoreOuterClass.ByteStringStore> {
    override fun invoke(): i_2<ByteStringStoreOuterClass.ByteStringStore> = module.privacyFsmDataStore(
        registry.resolveService(ServiceKey("", Context::class)),
        registry.resolveService(ServiceKey("io_dispatcher", m0_2::class))
    )
}
