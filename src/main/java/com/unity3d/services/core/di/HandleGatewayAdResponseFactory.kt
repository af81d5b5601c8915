/*
 * Wires the gateway ad response handler: AndroidHandleGatewayAdResponse receives twelve
 * collaborators, each resolved by class from the registry. Two of them, GetAdPlayer and
 * CacheWebViewAssets, are the types that GetAdPlayerFactory and CacheWebViewAssetsFactory return.
 * The result is exposed only as HandleGatewayAdResponse, which LoadFactory in turn requests when
 * it builds AndroidLoad.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.AndroidHandleGatewayAdResponse
import com.unity3d.ads.core.domain.CacheWebViewAssets
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetOperativeEventApi

/**
 * Factory! Creates [HandleGatewayAdResponse] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class HandleGatewayAdResponseFactory(private val registry: ServicesRegistry) :
    () -> HandleGatewayAdResponse {

    /**
     * Returns a new AndroidHandleGatewayAdResponse on each call, and its twelve positional
     * arguments must keep the constructor's order.
     */
    override fun invoke(): HandleGatewayAdResponse {
        // Only the AdPlayerScope lookup states its type argument explicitly. The other lookups
        // have theirs inferred from the matching constructor parameter, as Kotlin does for a
        // generic call without a type argument.
        return AndroidHandleGatewayAdResponse(
            registry.resolveService(ServiceKey("", AdRepository::class)),
            registry.resolveService(ServiceKey("", AndroidGetWebViewContainerUseCase::class)),
            registry.resolveService(ServiceKey("", GetWebViewBridgeUseCase::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", HandleInvocationsFromAdViewer::class)),
            registry.resolveService(ServiceKey("", CampaignRepository::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey("", GetOperativeEventApi::class)),
            registry.resolveService(
                ServiceKey("", GetLatestWebViewConfiguration::class)
            ),
            registry.resolveService<AdPlayerScope>(
                ServiceKey("", AdPlayerScope::class)
            ),
            registry.resolveService(
                ServiceKey("", GetAdPlayer::class)
            ),
            registry.resolveService(
                ServiceKey("", CacheWebViewAssets::class)
            ),
        )
    }
}
