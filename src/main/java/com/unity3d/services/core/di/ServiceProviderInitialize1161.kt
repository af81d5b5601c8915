/*
 * Supplies the GatewayClient as a CommonGatewayClient assembled from four registry entries: an
 * HttpClient, HandleGatewayUniversalResponse, SendDiagnosticEvent and SessionRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.gatewayclient.CommonGatewayClient
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.network.core.HttpClient

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1161(private val registry: ServicesRegistry) : Lambda<GatewayClient>(0), () -> GatewayClient {
    override fun invoke(): GatewayClient {
        // The HttpClient lookup carries the name "gateway_http_client" as well as the class, so
        // that string has to agree with the name the client was registered under. The other three
        // lookups pass only their class, and arguments follow the constructor's parameter order.
        return CommonGatewayClient(
            this.registry.resolveService(ServiceKey(serviceName = "gateway_http_client", serviceClass = HttpClient::class)) as HttpClient,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = HandleGatewayUniversalResponse::class)) as HandleGatewayUniversalResponse,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SessionRepository::class)) as SessionRepository,
        )
    }
}
