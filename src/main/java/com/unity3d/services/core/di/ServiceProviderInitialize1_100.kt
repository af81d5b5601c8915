/*
 * Produces a GetInitializationState backed by CommonGetInitializationState, which gets the
 * SessionRepository and SDKPropertiesManager resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetInitializationState
import com.unity3d.ads.core.domain.GetInitializationState

/**
 * Each as cast throws ClassCastException if the key resolves to an object of another type, and the
 * lookups happen only when the lambda runs.
 */
internal fun getInitializationStateFactory(registry: ServicesRegistry): () -> GetInitializationState = {
    CommonGetInitializationState(
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", SDKPropertiesManager::class)) as SDKPropertiesManager
    )
}
