/*
 * Creates the GetAdDataRefreshRequest use case: its lambda resolves four services from the
 * registry and passes them to AndroidGetAdDataRefreshRequest in constructor order.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

/**
 * Arguments go in order: payload builder, session, device info, then campaign repository, matching
 * the constructor's positions; a key that resolves to another type makes its cast throw.
 */
internal fun getAdDataRefreshRequestFactory(registry: ServicesRegistry): () -> GetAdDataRefreshRequest = {
    AndroidGetAdDataRefreshRequest(
        registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
        registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository
    )
}
