/*
 * Assembles the StaticDeviceInfoDataSource as an AndroidStaticDeviceInfoDataSource from five
 * registry lookups, all resolved each time invoke runs.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AnalyticsDataSource
import com.unity3d.ads.core.data.datasource.AndroidStaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StoreDataSource
import com.unity3d.ads.core.data.datasource.UnityBootConfigDataSource

internal class ServiceProviderInitialize1_61(private val registry: ServicesRegistry) : () -> StaticDeviceInfoDataSource {
    override fun invoke(): StaticDeviceInfoDataSource {
        // Only the ByteStringDataSource lookup carries a qualifier, "glinfo.pb", which picks that
        // byte-string store over the "iap_transaction.pb" one. Context, AnalyticsDataSource,
        // StoreDataSource and UnityBootConfigDataSource all use the empty qualifier.
        return AndroidStaticDeviceInfoDataSource(registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("glinfo.pb", ByteStringDataSource::class)) as ByteStringDataSource, registry.resolveService(ServiceKey("", AnalyticsDataSource::class)) as AnalyticsDataSource, registry.resolveService(ServiceKey("", StoreDataSource::class)) as StoreDataSource, registry.resolveService(ServiceKey("", UnityBootConfigDataSource::class)) as UnityBootConfigDataSource)
    }
}
