/*
 * Assembles AndroidFetchSignalsAndSendUseCase from the "scar_scope" q0_2, the session repository,
 * ScarManager, the token-request handler and the diagnostic sender, all resolved when the lambda
 * runs.
 */
package com.unity3d.services.core.di

import cl.q0_2
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.scar.AndroidFetchSignalsAndSendUseCase
import com.unity3d.ads.core.domain.scar.FetchSignalsAndSendUseCase
import com.unity3d.ads.core.domain.scar.HandleGetTokenRequest

/**
 * The q0_2 comes from the named "scar_scope" key, the same one CommonScarEventReceiver gets, while
 * the other four use unnamed keys; resolving ScarManager in turn pulls in the receiver, bridge and
 * fixer.
 */
internal fun fetchSignalsAndSendUseCaseFactory(registry: ServicesRegistry): () -> FetchSignalsAndSendUseCase = {
    AndroidFetchSignalsAndSendUseCase(
        registry.resolveService(ServiceKey("scar_scope", q0_2::class)) as q0_2,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", ScarManager::class)) as ScarManager,
        registry.resolveService(ServiceKey("", HandleGetTokenRequest::class)) as HandleGetTokenRequest,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
