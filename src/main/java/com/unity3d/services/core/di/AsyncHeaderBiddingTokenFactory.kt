/*
 * Builds the header bidding token use case as a CommonInitAwaitingGetHeaderBiddingToken, so that
 * the registry can call it through the function type () -> GetAsyncHeaderBiddingToken. Six
 * collaborators are looked up by class, in constructor order: the plain token source, diagnostics,
 * initialization state, initialization awaiting, session data and callback invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetAsyncHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * Factory! Creates [GetAsyncHeaderBiddingToken] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class AsyncHeaderBiddingTokenFactory(
    private val registry: ServicesRegistry,
) : () -> GetAsyncHeaderBiddingToken {
    /**
     * Arguments are placed by position, so their order must follow the
     * CommonInitAwaitingGetHeaderBiddingToken constructor, and a new instance is built on every
     * call.
     */
    override fun invoke(): GetAsyncHeaderBiddingToken = CommonInitAwaitingGetHeaderBiddingToken(
        registry.resolveService(ServiceKey("", GetHeaderBiddingToken::class)),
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
            ServiceKey("", SafeCallbackInvoke::class)
        ),
    )
}
