/*
 * Supplies a DiagnosticEventRequestWorkModifier constructed with the SessionRepository from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.work.DiagnosticEventRequestWorkModifier

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1160(private val registry: ServicesRegistry) : Lambda<DiagnosticEventRequestWorkModifier>(0), () -> DiagnosticEventRequestWorkModifier {
    override fun invoke(): DiagnosticEventRequestWorkModifier {
        // Each invoke makes a new modifier and repeats the SessionRepository lookup. The cast
        // throws if the entry is absent or of another type.
        return DiagnosticEventRequestWorkModifier(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SessionRepository::class)) as SessionRepository,
        )
    }
}
