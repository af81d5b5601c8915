/*
 * Assembles AndroidLoad, the Load implementation, from nine registry lookups. They are the m0_2
 * value under default_dispatcher, the ad request and ad player config request builders, a request
 * policy, the gateway response handler, the session and ad repositories, the GatewayClient and
 * diagnostics. The GetRequestPolicy lookup is made under the named key ad_req.
 */
package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidLoad
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.gatewayclient.GatewayClient

/**
 * Factory! Creates [Load] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class LoadFactory(private val registry: ServicesRegistry) : () -> Load {
    /**
     * HandleGatewayAdResponse is the interface that HandleGatewayAdResponseFactory produces, so a
     * Load built here also depends on that twelve-argument chain.
     */
    override fun invoke(): Load {
        // There are nine positional arguments, and their order must match the AndroidLoad
        // constructor.
        return AndroidLoad(
            registry.resolveService(
                ServiceKey("default_dispatcher", m0_2::class)
            ),
            registry.resolveService(
                ServiceKey("", GetAdRequest::class)
            ),
            registry.resolveService(
                ServiceKey("", GetAdPlayerConfigRequest::class)
            ),
            registry.resolveService(
                ServiceKey("ad_req", GetRequestPolicy::class)
            ),
            registry.resolveService(
                ServiceKey("", HandleGatewayAdResponse::class)
            ),
            registry.resolveService(
                ServiceKey("", SessionRepository::class)
            ),
            registry.resolveService(
                ServiceKey("", GatewayClient::class)
            ),
            registry.resolveService(
                ServiceKey("", AdRepository::class)
            ),
            registry.resolveService(
                ServiceKey("", SendDiagnosticEvent::class)
            )
        )
    }
}
