/*
 * Builds a StoreMonitor around whatever the registry binds to the StoreExceptionHandler interface,
 * resolved when the provider is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreMonitor
import com.unity3d.services.store.core.StoreExceptionHandler

internal class StoreMonitorProvider(
    private val registry: ServicesRegistry
) : () -> StoreMonitor {

    override fun invoke(): StoreMonitor {
        return StoreMonitor(
             registry.resolveService(ServiceKey("", StoreExceptionHandler::class)) as StoreExceptionHandler
        )
    }
}
