/*
 * Provides GetAdPlayerConfigRequest via AndroidGetAdPlayerConfigRequest, whose only dependency is
 * the registry's GetUniversalRequestForPayLoad.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

/**
 * Uses the same payload-builder key as the ad request and data refresh request factories.
 */
internal fun getAdPlayerConfigRequestFactory(registry: ServicesRegistry): () -> GetAdPlayerConfigRequest = {
    AndroidGetAdPlayerConfigRequest(
        registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
    )
}
