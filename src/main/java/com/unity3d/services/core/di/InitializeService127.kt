/*
 * Builds GetLatestWebViewConfiguration around the web view configuration data source from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration

internal class InitializeService127(private val registry: ServicesRegistry) :
    () -> GetLatestWebViewConfiguration {

    override fun invoke(): GetLatestWebViewConfiguration {
        // The data source is resolved only when invoke runs, so it must be registered by the time
        // this factory is first called.
        return GetLatestWebViewConfiguration(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    WebviewConfigurationDataSource::class
                )
            ) as WebviewConfigurationDataSource
        )
    }
}
