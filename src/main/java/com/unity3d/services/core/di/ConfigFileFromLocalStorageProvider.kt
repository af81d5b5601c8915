/*
 * Creates a ConfigFileFromLocalStorage task on each invoke, giving it the SDK dispatchers resolved
 * from the registry as its only dependency.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage

internal class ConfigFileFromLocalStorageProvider(
    private val registry: ServicesRegistry
) : () -> ConfigFileFromLocalStorage {

    override fun invoke(): ConfigFileFromLocalStorage {
        return ConfigFileFromLocalStorage(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
