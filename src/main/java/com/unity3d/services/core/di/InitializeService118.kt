/*
 * Creates the initialization request builder on demand from two registry services,
 * GetInitializationRequestPayload and GetUniversalRequestForPayLoad.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class InitializeService118(private val registry: ServicesRegistry) :
    () -> GetInitializationRequest {

    override fun invoke(): GetInitializationRequest {
        // The payload service is resolved first and the universal request service second, matching
        // the constructor's parameter order. A new AndroidGetInitializationRequest is built on
        // each invocation.
        return AndroidGetInitializationRequest(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetInitializationRequestPayload::class
                )
            ) as GetInitializationRequestPayload,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad
        )
    }
}
