/*
 * Assembles AndroidGetAdRequest from six registry services: the payload builder plus the session,
 * device info, campaign, webview configuration and TCF sources, making it the widest factory here.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.domain.AndroidGetAdRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

/**
 * All lookups happen inside the lambda, so each service must be registered before the lambda is
 * first invoked, not before this function runs, and the six arguments must follow the
 * constructor's order.
 */
internal fun getAdRequestFactory(registry: ServicesRegistry): () -> GetAdRequest = {
    AndroidGetAdRequest(
        registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
        registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository,
        registry.resolveService(ServiceKey("", WebviewConfigurationDataSource::class)) as WebviewConfigurationDataSource,
        registry.resolveService(ServiceKey("", TcfRepository::class)) as TcfRepository
    )
}
