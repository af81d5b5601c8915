/*
 * Supplies the OmImpressionOccurred implementation as an AndroidOmImpressionOccurred built from
 * the registry's OpenMeasurementRepository and SendDiagnosticEvent.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmImpressionOccurred
import com.unity3d.ads.core.domain.om.OmImpressionOccurred

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1152(private val registry: ServicesRegistry) : Lambda<OmImpressionOccurred>(0), () -> OmImpressionOccurred {
    override fun invoke(): OmImpressionOccurred {
        // Both arguments are looked up afresh on each invoke. The declared return type keeps
        // AndroidOmImpressionOccurred hidden from callers, who see only OmImpressionOccurred.
        return AndroidOmImpressionOccurred(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        )
    }
}
