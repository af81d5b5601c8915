/*
 * Returns an AndroidTriggerInitializationCompletedRequest typed as
 * TriggerInitializationCompletedRequest, built from four registry entries. They are a
 * GetInitializationCompletedRequest, the GetRequestPolicy under init_req, a GatewayClient and a
 * SendDiagnosticEvent.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidTriggerInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import com.unity3d.ads.gatewayclient.GatewayClient

// Factory for com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
// that injects dependencies from com.unity3d.ads.core.domain.AndroidTriggerInitializationCompletedRequest's constructor
internal class TriggerInitializationCompletedRequestFactory(
    private val registry: ServicesRegistry): () -> TriggerInitializationCompletedRequest {

    /**
     * This factory shares the init_req policy key with InitializeBoldSDKFactory, so both resolve
     * the same registration. The other_req policy used for privacy updates plays no part here.
     */
    override fun invoke(): TriggerInitializationCompletedRequest {
        // Resolution runs on each call in the order written, and each call makes a new
        // implementation object.
        return AndroidTriggerInitializationCompletedRequest(
                getInitializationCompletedRequest = registry.resolveService(
                        ServiceKey(named = "", type = GetInitializationCompletedRequest::class)
                ),
                gatewayInitRequestPolicy = registry.resolveService(
                        ServiceKey(named = "init_req", type = GetRequestPolicy::class)
                ),
                gatewayClient = registry.resolveService(
                        ServiceKey(named = "", type = GatewayClient::class)
                ),
                sendDiagnosticEvent = registry.resolveService(
                        ServiceKey(named = "", type = SendDiagnosticEvent::class)
                ))
    }
}
