/*
 * Factory for the operative event request policy, returned as the general GetRequestPolicy type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOperativeEventRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class InitializeService128(private val registry: ServicesRegistry) :
    () -> GetRequestPolicy {

    override fun invoke(): GetRequestPolicy {
        // Same shape as InitializeService126 and 129: only the policy class differs, and each
        // takes the session repository resolved during this call.
        return GetOperativeEventRequestPolicy(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository
        )
    }
}
