/*
 * Builds a WebviewConfigurationDataSource over the PlayerCallback keyed "webview_config.pb", a
 * different registry key from the one the universal request data source uses.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import datastore.PlayerCallback

internal class ServiceProviderInitialize1_64(private val registry: ServicesRegistry) : () -> WebviewConfigurationDataSource {
    override fun invoke(): WebviewConfigurationDataSource {
        return WebviewConfigurationDataSource(registry.resolveService(ServiceKey("webview_config.pb", PlayerCallback::class)) as PlayerCallback)
    }
}
