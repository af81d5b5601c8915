/*
 * Supplies an OperativeEventObserver when invoked. invoke looks up five dependencies in the
 * ServicesRegistry given at construction and passes them to the constructor in positional order.
 * Every key used here must already resolve before invoke runs, because each cast throws on a
 * missing or wrongly typed result.
 */
package com.unity3d.services.core.di

import cl.m0_2

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1147(private val registry: ServicesRegistry) : Lambda<OperativeEventObserver>(0), () -> OperativeEventObserver {
    override fun invoke(): OperativeEventObserver {
        // Kotlin evaluates arguments left to right, so the registry is queried in this order. The
        // m0_2 lookup carries the name "default_dispatcher" along with its class.
        return OperativeEventObserver(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
            this.registry.resolveService(ServiceKey(serviceName = "default_dispatcher", serviceClass = m0_2::class)) as m0_2,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OperativeEventRepository::class)) as OperativeEventRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = UniversalRequestDataSource::class)) as UniversalRequestDataSource,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = BackgroundWorker::class)) as BackgroundWorker,
        )
    }
}
