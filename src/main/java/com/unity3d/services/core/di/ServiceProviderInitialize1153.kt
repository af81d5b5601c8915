/*
 * Builds an AndroidOmStartSession from the registry's OpenMeasurementRepository and
 * SendDiagnosticEvent and hands it out under the type AndroidOmInteraction.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmInteraction
import com.unity3d.ads.core.domain.om.AndroidOmStartSession

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1153(private val registry: ServicesRegistry) : Lambda<AndroidOmInteraction>(0), () -> AndroidOmInteraction {
    override fun invoke(): AndroidOmInteraction {
        // Callers see only AndroidOmInteraction and never depend on the start-session class
        // directly. Each invoke constructs a new object and repeats both lookups.
        return AndroidOmStartSession(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        )
    }
}
