/*
 * Builds a SendPrivacyUpdateRequest on each call from three values resolved from the registry: a
 * GetPrivacyUpdateRequest, a GetRequestPolicy and a GatewayClient.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
import com.unity3d.ads.gatewayclient.GatewayClient

// Factory for com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
// that injects dependencies from com.unity3d.ads.core.domain.SendPrivacyUpdateRequest's constructor
internal class SendPrivacyUpdateRequestFactory(
    private val registry: ServicesRegistry
): () -> SendPrivacyUpdateRequest {

    /**
     * The policy key is named other_req rather than the init_req used by the initialization
     * factories, so this request gets whatever policy is registered under that name. Renaming the
     * string here without renaming the registration makes the lookup miss.
     */
    override fun invoke(): SendPrivacyUpdateRequest {
        return SendPrivacyUpdateRequest(
                getPrivacyUpdateRequest = registry.resolveService(
                    ServiceKey(named = "", type = GetPrivacyUpdateRequest::class)
                ),
                requestPolicy = registry.resolveService(
                        ServiceKey(named = "other_req", type = GetRequestPolicy::class)
                ),
                gatewayClient = registry.resolveService(
                    ServiceKey(named = "", type = GatewayClient::class)
                )
        )
    }
}
