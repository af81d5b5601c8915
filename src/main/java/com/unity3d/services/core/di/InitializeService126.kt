/*
 * Returns the GetRequestPolicy type; this factory builds GetInitRequestPolicy from the session
 * repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class InitializeService126(private val registry: ServicesRegistry) :
    () -> GetRequestPolicy {

    override fun invoke(): GetRequestPolicy {
        // A new policy object is created on each invoke, using the session repository resolved at
        // that moment.
        return GetInitRequestPolicy(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository
        )
    }
}
