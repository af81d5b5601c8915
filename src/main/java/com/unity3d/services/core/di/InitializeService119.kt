/*
 * Factory for the limited session token use case. It reads three repositories from the registry
 * and hands them to AndroidGetLimitedSessionToken.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetLimitedSessionToken
import com.unity3d.ads.core.domain.GetLimitedSessionToken

internal class InitializeService119(private val registry: ServicesRegistry) :
    () -> GetLimitedSessionToken {

    override fun invoke(): GetLimitedSessionToken {
        // The device info, session and mediation repositories are resolved in that order on every
        // call. Whether repeated calls get the same repository instances depends on the registry,
        // not on this class.
        return AndroidGetLimitedSessionToken(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    DeviceInfoRepository::class
                )
            ) as DeviceInfoRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    MediationRepository::class
                )
            ) as MediationRepository
        )
    }
}
