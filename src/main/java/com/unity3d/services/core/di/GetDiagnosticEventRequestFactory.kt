/*
 * Produces a GetDiagnosticEventRequest wired with the GetSharedDataTimestamps taken from the
 * ServicesRegistry, its single constructor argument.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

// Factory for com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
// that injects dependencies from com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest's constructor
internal class GetDiagnosticEventRequestFactory(
    private val registry: ServicesRegistry): () -> GetDiagnosticEventRequest {

    /**
     * The lookup waits until invoke, so the registry only needs the GetSharedDataTimestamps entry
     * by the time this factory is first called.
     */
    override fun invoke(): GetDiagnosticEventRequest {
        return GetDiagnosticEventRequest(
            getSharedDataTimestamps = registry.resolveService(
                ServiceKey(named = "", type = GetSharedDataTimestamps::class)
            ))
    }
}
