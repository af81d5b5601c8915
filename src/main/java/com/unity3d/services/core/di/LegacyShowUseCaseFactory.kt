/*
 * Builds a LegacyShowUseCase from seven registry entries: Show, AdRepository, SendDiagnosticEvent,
 * GetOperativeEventApi, GetInitializationState, SessionRepository and SafeCallbackInvoke. Each key
 * shares one name and is told apart by type, and each call creates a new use case.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyShowUseCase
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.Show
import com.unity3d.ads.core.domain.events.GetOperativeEventApi

// Factory for com.unity3d.ads.core.domain.LegacyShowUseCase
// that injects dependencies from com.unity3d.ads.core.domain.LegacyShowUseCase's constructor
internal class LegacyShowUseCaseFactory(
    private val registry: ServicesRegistry): () -> LegacyShowUseCase {

    /**
     * GetOperativeEventApi is requested here by type. GetOperativeEventApiFactory in this package
     * constructs that type, but which provider answers this key is settled by how the registry was
     * filled.
     */
    override fun invoke(): LegacyShowUseCase {
        // The SafeCallbackInvoke entry is passed as the argument invokeSafely, so the key type and
        // the parameter name differ. Search by SafeCallbackInvoke when tracing where it comes
        // from.
        return LegacyShowUseCase(
                show = registry.resolveService(
                        ServiceKey(named = "", type = Show::class)
                ),
                adRepository = registry.resolveService(
                        ServiceKey(named = "", type = AdRepository::class)
                ),
                sendDiagnosticEvent = registry.resolveService(
                        ServiceKey(named = "", type = SendDiagnosticEvent::class)
                ),
                getOperativeEventApi = registry.resolveService(
                        ServiceKey(named = "", type = GetOperativeEventApi::class)
                ),
                getInitializationState = registry.resolveService(
                        ServiceKey(named = "", type = GetInitializationState::class)
                ),
                sessionRepository = registry.resolveService(
                        ServiceKey(named = "", type = SessionRepository::class)
                ),
                invokeSafely = registry.resolveService(
                        ServiceKey(named = "", type = SafeCallbackInvoke::class)
                ))
    }
}
