/*
 * Supplies IsOMActivated as a CommonIsOMActivated built on the OpenMeasurementRepository resolved
 * from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonIsOMActivated
import com.unity3d.ads.core.domain.om.IsOMActivated

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1155(private val registry: ServicesRegistry) : Lambda<IsOMActivated>(0), () -> IsOMActivated {
    override fun invoke(): IsOMActivated {
        // The repository is resolved when invoke runs, not when this provider is constructed.
        return CommonIsOMActivated(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        )
    }
}
