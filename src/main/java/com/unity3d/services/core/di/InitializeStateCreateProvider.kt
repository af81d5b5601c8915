/*
 * Returns a fresh InitializeStateCreate on each call, constructed with the SDK dispatchers that
 * the registry yields for the ISDKDispatchers type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateCreate

internal class InitializeStateCreateProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateCreate {

    override fun invoke(): InitializeStateCreate {
        return InitializeStateCreate(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
