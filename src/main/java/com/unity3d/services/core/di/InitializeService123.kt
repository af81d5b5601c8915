/*
 * Assembles the shared-data use case from five registry services: timestamps, session, device
 * info, limited session token and developer consent. It sits in a chain with the other factories
 * here. InitializeService122 builds a type that takes GetUniversalRequestSharedData, while
 * InitializeService119 and 121 produce the limited session token and timestamp types it consumes.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

internal class InitializeService123(private val registry: ServicesRegistry) :
    () -> GetUniversalRequestSharedData {

    override fun invoke(): GetUniversalRequestSharedData {
        // The five lookups run in argument order before the constructor. If any one of them fails
        // or returns the wrong type, the construction aborts and no partially built object is
        // returned.
        return AndroidGetUniversalRequestSharedData(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetSharedDataTimestamps::class
                )
            ) as GetSharedDataTimestamps,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    DeviceInfoRepository::class
                )
            ) as DeviceInfoRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetLimitedSessionToken::class
                )
            ) as GetLimitedSessionToken,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    DeveloperConsentRepository::class
                )
            ) as DeveloperConsentRepository
        )
    }
}
