/*
 * Supplies the CoroutineTimer implementation by wrapping a CommonCoroutineTimer around the m0_2
 * value registered under the named key default_dispatcher.
 */
package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.utils.CommonCoroutineTimer
import com.unity3d.ads.core.utils.CoroutineTimer

/**
 * Receiving instance of the default [CoroutineTimer] implementation.
 */
internal class CoroutineTimerFactory(private val registry: ServicesRegistry) :
    () -> CoroutineTimer {
    /**
     * Builds a new timer on every call.
     */
    override fun invoke(): CoroutineTimer {
        return CommonCoroutineTimer(
            registry.resolveService(ServiceKey("default_dispatcher", m0_2::class))
        )
    }
}
