/*
 * Supplies the OmFinishSession implementation, choosing AndroidOmFinishSession and feeding it the
 * OpenMeasurementRepository and SendDiagnosticEvent from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmFinishSession
import com.unity3d.ads.core.domain.om.OmFinishSession

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1151(private val registry: ServicesRegistry) : Lambda<OmFinishSession>(0), () -> OmFinishSession {
    override fun invoke(): OmFinishSession {
        // Callers receive only the OmFinishSession interface, so swapping the implementation means
        // changing just this constructor call, provided the new class is given these two
        // dependencies.
        return AndroidOmFinishSession(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        )
    }
}
