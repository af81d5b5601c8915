/*
 * Creates GetPrivacyUpdateRequest from the GetUniversalRequestForPayLoad service in the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class InitializeService130(private val registry: ServicesRegistry) :
    () -> GetPrivacyUpdateRequest {

    override fun invoke(): GetPrivacyUpdateRequest {
        // The concrete class is built directly each time invoke runs. Its single dependency has
        // the same type that the initialization request factories resolve.
        return GetPrivacyUpdateRequest(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad
        )
    }
}
