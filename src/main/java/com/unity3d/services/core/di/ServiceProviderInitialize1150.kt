/*
 * Builds a UniversalRequestEventSender from the GatewayClient, HandleGatewayEventResponse and
 * UniversalRequestTtlValidator resolved out of the ServicesRegistry, in that order.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.core.domain.events.UniversalRequestTtlValidator
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1150(private val registry: ServicesRegistry) : Lambda<UniversalRequestEventSender>(0), () -> UniversalRequestEventSender {
    override fun invoke(): UniversalRequestEventSender {
        // Arguments must stay in the constructor's parameter order. A failed lookup or cast throws
        // before any sender is created, and all three lookups are repeated on every invoke.
        return UniversalRequestEventSender(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = GatewayClient::class)) as GatewayClient,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = HandleGatewayEventResponse::class)) as HandleGatewayEventResponse,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = UniversalRequestTtlValidator::class)) as UniversalRequestTtlValidator,
        )
    }
}
