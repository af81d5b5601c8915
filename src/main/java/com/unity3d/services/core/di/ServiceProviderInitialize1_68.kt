/*
 * Supplies a nullable BillingClientAdapter by asking a new BillingClientAdapterFactory to build
 * one from the registry's Context.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.services.store.gpbl.bridges.billingclient.BillingClientAdapter
import com.unity3d.services.store.gpbl.bridges.billingclient.BillingClientAdapterFactory

internal class ServiceProviderInitialize1_68(private val registry: ServicesRegistry) : () -> BillingClientAdapter? {
    override fun invoke(): BillingClientAdapter? {
        // The declared return type lets the factory's result be null, and callers of this provider
        // have to allow for that.
        return BillingClientAdapterFactory().createBillingClientAdapter(registry.resolveService(ServiceKey("", Context::class)) as Context)
    }
}
