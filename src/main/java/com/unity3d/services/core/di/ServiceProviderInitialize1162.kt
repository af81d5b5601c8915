/*
 * Produces the n0_2 value by building an SDKErrorHandler from four registry entries: the m0_2
 * named "io_dispatcher", AlternativeFlowReader, SendDiagnosticEvent and SDKMetricsSender.
 */
package com.unity3d.services.core.di

import cl.m0_2
import cl.n0_2

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.SDKErrorHandler
import com.unity3d.services.core.request.metrics.SDKMetricsSender

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1162(private val registry: ServicesRegistry) : Lambda<n0_2>(0), () -> n0_2 {
    override fun invoke(): n0_2 {
        // Callers see only n0_2, not SDKErrorHandler. The m0_2 here is looked up under
        // "io_dispatcher", unlike the "default_dispatcher" lookups in the event observer
        // providers, so each name must match its own registration.
        return SDKErrorHandler(
            this.registry.resolveService(ServiceKey(serviceName = "io_dispatcher", serviceClass = m0_2::class)) as m0_2,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = AlternativeFlowReader::class)) as AlternativeFlowReader,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SDKMetricsSender::class)) as SDKMetricsSender,
        )
    }
}
