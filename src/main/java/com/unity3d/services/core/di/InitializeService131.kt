/*
 * Builds the handler for the gateway initialization response by combining five registry services:
 * the transaction event manager, the completed-request trigger, the session repository, a
 * coroutine scope and debug settings. Among the factories here, it alone resolves its scope under
 * the name "init_scope" rather than "sdk".
 */
package com.unity3d.services.core.di

import coroutines.ScarCoroutineScope

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleDebugSettings
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest

internal class InitializeService131(private val registry: ServicesRegistry) :
    () -> HandleGatewayInitializationResponse {

    override fun invoke(): HandleGatewayInitializationResponse {
        // The five lookups run in the constructor's parameter order. The scope is resolved as
        // ScarCoroutineScope under the name "init_scope", so a registration of that class under
        // any other name will not satisfy it. A different type behind that key makes the cast
        // throw.
        return AndroidHandleGatewayInitializationResponse(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    TransactionEventManager::class
                )
            ) as TransactionEventManager,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    TriggerInitializationCompletedRequest::class
                )
            ) as TriggerInitializationCompletedRequest,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository,
            registry.resolveService(
                key = ServiceKey(
                    "init_scope",
                    ScarCoroutineScope::class
                )
            ) as ScarCoroutineScope,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    HandleDebugSettings::class
                )
            ) as HandleDebugSettings
        )
    }
}
