/*
 * Supplies a TransactionEventObserver when invoked, by resolving six dependencies from the
 * ServicesRegistry held since construction and passing them by position. Three lookups carry a
 * specific name besides the class: m0_2 under "default_dispatcher", GetRequestPolicy under
 * "other_req" and ByteStringDataSource under "iap_transaction.pb". Those strings have to agree
 * with the names the entries were registered under.
 */
package com.unity3d.services.core.di

import cl.m0_2

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1148(private val registry: ServicesRegistry) : Lambda<TransactionEventObserver>(0), () -> TransactionEventObserver {
    override fun invoke(): TransactionEventObserver {
        // Each resolved value is cast to its parameter type, so a missing or mistyped registry
        // entry throws here rather than later inside the observer.
        return TransactionEventObserver(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
            this.registry.resolveService(ServiceKey(serviceName = "default_dispatcher", serviceClass = m0_2::class)) as m0_2,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = TransactionEventRepository::class)) as TransactionEventRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = GatewayClient::class)) as GatewayClient,
            this.registry.resolveService(ServiceKey(serviceName = "other_req", serviceClass = GetRequestPolicy::class)) as GetRequestPolicy,
            this.registry.resolveService(ServiceKey(serviceName = "iap_transaction.pb", serviceClass = ByteStringDataSource::class)) as ByteStringDataSource,
        )
    }
}
