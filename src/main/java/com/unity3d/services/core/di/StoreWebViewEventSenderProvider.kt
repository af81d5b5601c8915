/*
 * Creates a StoreWebViewEventSender on each invoke, wrapping the IEventSender that the registry
 * binds, which it resolves by the interface type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.StoreWebViewEventSender

internal class StoreWebViewEventSenderProvider(
    private val registry: ServicesRegistry
) : () -> StoreWebViewEventSender {

    override fun invoke(): StoreWebViewEventSender {
        return StoreWebViewEventSender(
             registry.resolveService(ServiceKey("", IEventSender::class)) as IEventSender
        )
    }
}
