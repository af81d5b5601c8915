/*
 * Supplies GetOtherRequestPolicy as a GetRequestPolicy, with the session repository as its only
 * input.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOtherRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class InitializeService129(private val registry: ServicesRegistry) :
    () -> GetRequestPolicy {

    override fun invoke(): GetRequestPolicy {
        // Returning the interface type means callers depend only on GetRequestPolicy, whichever
        // policy is built. A new instance is created on each invoke.
        return GetOtherRequestPolicy(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository
        )
    }
}
