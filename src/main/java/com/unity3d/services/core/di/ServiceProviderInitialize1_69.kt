/*
 * Supplies a ProductDetailsFetcherWithFallback that wraps two CommonProductDetailsFetcher
 * instances, one given "inapp" and one given "subs".
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.billing.CommonProductDetailsFetcher
import com.unity3d.ads.core.domain.billing.ProductDetailsFetcher
import com.unity3d.ads.core.domain.billing.ProductDetailsFetcherWithFallback
import com.unity3d.services.store.gpbl.bridges.billingclient.BillingClientAdapter

internal class ServiceProviderInitialize1_69(private val registry: ServicesRegistry) : () -> ProductDetailsFetcher {
    override fun invoke(): ProductDetailsFetcher {
        // Each fetcher makes its own BillingClientAdapter lookup. The "inapp" fetcher is the first
        // argument, so swapping the two would change the order the wrapper receives them in.
        return ProductDetailsFetcherWithFallback(CommonProductDetailsFetcher(registry.resolveService(ServiceKey("", BillingClientAdapter::class)) as BillingClientAdapter, "inapp"), CommonProductDetailsFetcher(registry.resolveService(ServiceKey("", BillingClientAdapter::class)) as BillingClientAdapter, "subs"))
    }
}
