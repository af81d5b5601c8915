/*
 * Creates a TriggerInitializeListener holding the m0_2 registered under the name main_dispatcher.
 */
package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.domain.TriggerInitializeListener

// Factory for com.unity3d.ads.core.domain.TriggerInitializeListener
// that injects dependencies from com.unity3d.ads.core.domain.TriggerInitializeListener's constructor
internal class TriggerInitializeListenerFactory(
    private val registry: ServicesRegistry): () -> TriggerInitializeListener {

    /**
     * This key name differs from the default_dispatcher used by InitializeBoldSDKFactory and
     * DiagnosticEventObserverFactory. The two names therefore pick distinct m0_2 registrations of
     * the same type.
     */
    override fun invoke(): TriggerInitializeListener {
        return TriggerInitializeListener(
                mainDispatcher = registry.resolveService(
                        ServiceKey(named = "main_dispatcher", type = m0_2::class)
                ))
    }
}
