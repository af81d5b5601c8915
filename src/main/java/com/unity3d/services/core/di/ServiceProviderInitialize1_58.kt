/*
 * Supplies an AndroidMediationDataSource built from the JsonStorage that the registry holds under
 * the "MEMORY" qualifier. A JsonStorage under any other qualifier does not match this key.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidMediationDataSource
import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.services.core.misc.JsonStorage

internal class ServiceProviderInitialize1_58(private val registry: ServicesRegistry) : () -> MediationDataSource {
    override fun invoke(): MediationDataSource {
        return AndroidMediationDataSource(registry.resolveService(ServiceKey("MEMORY", JsonStorage::class)) as JsonStorage)
    }
}
