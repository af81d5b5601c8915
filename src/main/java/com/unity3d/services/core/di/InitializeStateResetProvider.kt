/*
 * Returns a new InitializeStateReset on each call, constructed only with the SDK dispatchers
 * resolved from the registry by the ISDKDispatchers type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateReset

internal class InitializeStateResetProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateReset {

    override fun invoke(): InitializeStateReset {
        return InitializeStateReset(
             registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
