/*
 * Supplies GetDiagnosticEventBatchRequest instances through a singleton object that holds no
 * registry, because the constructor takes no arguments.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest

// Factory for com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
// that injects dependencies from com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest's constructor
internal object GetDiagnosticEventBatchRequestFactory: () -> GetDiagnosticEventBatchRequest {

    /**
     * Each call yields a distinct instance, and nothing is cached between calls.
     */
    override fun invoke(): GetDiagnosticEventBatchRequest {
        return GetDiagnosticEventBatchRequest()
    }
}
