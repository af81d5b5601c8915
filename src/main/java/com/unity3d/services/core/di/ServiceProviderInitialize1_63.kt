/*
 * Builds a UniversalRequestDataSource over the PlayerCallback that the registry holds under the
 * "universal_request.pb" qualifier, which keeps it apart from the "webview_config.pb" entry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import datastore.PlayerCallback

internal class ServiceProviderInitialize1_63(private val registry: ServicesRegistry) : () -> UniversalRequestDataSource {
    override fun invoke(): UniversalRequestDataSource {
        return UniversalRequestDataSource(registry.resolveService(ServiceKey("universal_request.pb", PlayerCallback::class)) as PlayerCallback)
    }
}
