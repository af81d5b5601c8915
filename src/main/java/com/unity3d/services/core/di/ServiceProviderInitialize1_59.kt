/*
 * Assembles the PrivacyDeviceInfoDataSource from three registry lookups, all under the empty
 * qualifier: the Android Context, the FIdDataSource and the AndroidAppSetIdDataSource.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource
import com.unity3d.ads.core.data.datasource.AndroidPrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.FIdDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource

internal class ServiceProviderInitialize1_59(private val registry: ServicesRegistry) : () -> PrivacyDeviceInfoDataSource {
    override fun invoke(): PrivacyDeviceInfoDataSource {
        // The third lookup keys on the concrete AndroidAppSetIdDataSource class rather than an
        // interface, so the registry must hold it under that exact class.
        return AndroidPrivacyDeviceInfoDataSource(registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("", FIdDataSource::class)) as FIdDataSource, registry.resolveService(ServiceKey("", AndroidAppSetIdDataSource::class)) as AndroidAppSetIdDataSource)
    }
}
