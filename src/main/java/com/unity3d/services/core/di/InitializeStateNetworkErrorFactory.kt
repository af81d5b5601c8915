package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateNetworkError

/**
 * Factory! Creates [InitializeStateNetworkError] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class InitializeStateNetworkErrorFactory(
    private val registry: ServicesRegistry
) : () -> InitializeStateNetworkError {

    /**
     * Takes the ISDKDispatchers interface from the unnamed key instead of a single named
     * dispatcher entry like the other factories here.
     */
    override fun invoke() = InitializeStateNetworkError(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class))
    )
}
