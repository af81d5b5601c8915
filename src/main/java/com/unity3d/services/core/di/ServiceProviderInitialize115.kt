/*
 * Produces an e2_2 by passing the DiagnosticEventRepository found in the registry to
 * UnityAdsModule.publicApiJob, so the module method, not this class, decides how the value is
 * built.
 */
package com.unity3d.services.core.di

import cl.e2_2

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize115(private val module: UnityAdsModule, private val registry: ServicesRegistry) : Lambda<e2_2>(0), () -> e2_2 {
    override fun invoke(): e2_2 {
        return this.module.publicApiJob(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = DiagnosticEventRepository::class)) as DiagnosticEventRepository,
        )
    }
}
