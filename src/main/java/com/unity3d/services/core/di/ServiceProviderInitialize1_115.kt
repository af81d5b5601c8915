/*
 * Creates HandleAndroidGetTokenRequest from the payload builder, the HB token event request, a
 * request policy and the GatewayClient, all drawn from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.scar.GetHbTokenEventRequest
import com.unity3d.ads.core.domain.scar.HandleAndroidGetTokenRequest
import com.unity3d.ads.core.domain.scar.HandleGetTokenRequest
import com.unity3d.ads.gatewayclient.GatewayClient

/**
 * The policy is resolved under the named "other_req" key rather than the unnamed key used by the
 * other three services.
 */
internal fun handleGetTokenRequestFactory(registry: ServicesRegistry): () -> HandleGetTokenRequest = {
    HandleAndroidGetTokenRequest(
        registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("", GetHbTokenEventRequest::class)) as GetHbTokenEventRequest,
        registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)) as GetRequestPolicy,
        registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
    )
}
