/*
 * Builds the client-info use case by resolving six collaborators from the shared registry and
 * passing them positionally to the Android implementation's constructor. The class is a
 * no-argument function, so it can be held and called later to produce the dependency. Each call
 * constructs a new AndroidGetClientInfo.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.FIdExistenceDataSource
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.data.manager.OmidManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetClientInfo
import com.unity3d.ads.core.domain.GetClientInfo

internal class InitializeService116(private val registry: ServicesRegistry) : () -> GetClientInfo {

    override fun invoke(): GetClientInfo {
        // Kotlin evaluates arguments left to right, so the six lookups run in this order. Each
        // cast throws if the registry hands back an object of another type, and the whole
        // construction fails with it.
        return AndroidGetClientInfo(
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
            ) as MediationRepository,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    OmidManager::class
                )
            ) as OmidManager,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    ScarManager::class
                )
            ) as ScarManager,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    OfferwallManager::class
                )
            ) as OfferwallManager,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    FIdExistenceDataSource::class
                )
            ) as FIdExistenceDataSource
        )
    }
}
