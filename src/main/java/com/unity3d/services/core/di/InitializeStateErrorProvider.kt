/*
 * Returns a fresh InitializeStateError on each call, constructed with the SDK dispatchers resolved
 * from the registry by the ISDKDispatchers type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateError

internal class InitializeStateErrorProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateError {

    override fun invoke(): InitializeStateError {
        return InitializeStateError(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
