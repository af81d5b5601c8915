/*
 * Builds LegacyLoadUseCase on top of the Load abstraction. The Load instance from the registry is
 * its first argument. It is joined by diagnostics, initialization state and awaiting, the session
 * and ad repositories, callback invocation and expiry clean-up, for eight lookups in total, each
 * by class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * Factory! Creates [LegacyLoadUseCase] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class LegacyLoadUseCaseFactory(private val registry: ServicesRegistry) :
    () -> LegacyLoadUseCase {
    /**
     * Takes Load as a whole rather than its parts. Elsewhere in this package, LoadFactory produces
     * a Load as an AndroidLoad, which holds the gateway and request dependencies.
     */
    override fun invoke(): LegacyLoadUseCase {
        // Argument order must mirror the LegacyLoadUseCase constructor, since each lookup is
        // matched by position.
        return LegacyLoadUseCase(
            registry.resolveService(
                ServiceKey("", Load::class)
            ),
            registry.resolveService(
                ServiceKey("", SendDiagnosticEvent::class)
            ),
            registry.resolveService(
                ServiceKey("", GetInitializationState::class)
            ),
            registry.resolveService(
                ServiceKey("", AwaitInitialization::class)
            ),
            registry.resolveService(
                ServiceKey("", SessionRepository::class)
            ),
            registry.resolveService(
                ServiceKey("", AdRepository::class)
            ),
            registry.resolveService(
                ServiceKey("", SafeCallbackInvoke::class)
            ),
            registry.resolveService(
                ServiceKey("", CleanUpWhenOpportunityExpires::class)
            )
        )
    }
}
