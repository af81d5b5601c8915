/*
 * Constructs the TransactionEventManager by resolving ten dependencies from the registry each time
 * invoke runs and passing them by position. Most use the empty qualifier. Two are picked by name:
 * the coroutine scope comes from "transaction_scope" rather than the "sdk" scope other providers
 * use, and the byte-string store from "iap_transaction.pb" rather than "glinfo.pb". No instance is
 * kept between calls, so any caching is left to the registry.
 */
package com.unity3d.services.core.di

import coroutines.ScarCoroutineScope
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.billing.IsBillingClientAvailable
import com.unity3d.ads.core.domain.billing.ProductDetailsFetcher
import com.unity3d.ads.core.domain.events.GetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionRequest
import com.unity3d.services.store.gpbl.bridges.billingclient.BillingClientAdapter

internal class ServiceProviderInitialize1_70(private val registry: ServicesRegistry) : () -> TransactionEventManager {
    override fun invoke(): TransactionEventManager {
        // Positions must match the constructor: scope, BillingClientAdapter, GetTransactionData,
        // GetTransactionRequest, TransactionEventRepository, byte-string store,
        // SendDiagnosticEvent, IsBillingClientAvailable, SessionRepository, then
        // ProductDetailsFetcher.
        return TransactionEventManager(registry.resolveService(ServiceKey("transaction_scope", ScarCoroutineScope::class)) as ScarCoroutineScope, registry.resolveService(ServiceKey("", BillingClientAdapter::class)) as BillingClientAdapter, registry.resolveService(ServiceKey("", GetTransactionData::class)) as GetTransactionData, registry.resolveService(ServiceKey("", GetTransactionRequest::class)) as GetTransactionRequest, registry.resolveService(ServiceKey("", TransactionEventRepository::class)) as TransactionEventRepository, registry.resolveService(ServiceKey("iap_transaction.pb", ByteStringDataSource::class)) as ByteStringDataSource, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent, registry.resolveService(ServiceKey("", IsBillingClientAvailable::class)) as IsBillingClientAvailable, registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository, registry.resolveService(ServiceKey("", ProductDetailsFetcher::class)) as ProductDetailsFetcher)
    }
}
