package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.domain.CommonSafeCallbackInvoke
import com.unity3d.ads.core.domain.SafeCallbackInvoke

/**
 * Factory! Creates [SafeCallbackInvoke] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class SafeCallbackInvokeFactory(
    private val registry: ServicesRegistry
) : () -> SafeCallbackInvoke {
    /**
     * Uses the "main_dispatcher" entry, unlike the load and timer factories, which take
     * "default_dispatcher".
     */
    override fun invoke(): SafeCallbackInvoke = CommonSafeCallbackInvoke(
        registry.resolveService(ServiceKey("main_dispatcher", m0_2::class))
    )
}
