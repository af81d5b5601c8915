/*
 * Creates a StoreEventListenerFactory on each invoke, handing it the StoreWebViewEventSender
 * resolved from the registry by type as its only dependency.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreWebViewEventSender
import com.unity3d.services.store.core.StoreEventListenerFactory

internal class StoreEventListenerFactoryProvider(
    private val registry: ServicesRegistry
) : () -> StoreEventListenerFactory {

    override fun invoke(): StoreEventListenerFactory {
        return StoreEventListenerFactory(
             registry.resolveService(ServiceKey("", StoreWebViewEventSender::class)) as StoreWebViewEventSender
        )
    }
}
