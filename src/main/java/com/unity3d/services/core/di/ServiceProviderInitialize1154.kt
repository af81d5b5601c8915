/*
 * Supplies GetOmData by wrapping the registry's OpenMeasurementRepository in a new CommonGetOmData
 * on each invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonGetOmData
import com.unity3d.ads.core.domain.om.GetOmData

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1154(private val registry: ServicesRegistry) : Lambda<GetOmData>(0), () -> GetOmData {
    override fun invoke(): GetOmData {
        // Only one dependency is needed, and a missing or wrongly typed repository entry throws on
        // the cast.
        return CommonGetOmData(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        )
    }
}
