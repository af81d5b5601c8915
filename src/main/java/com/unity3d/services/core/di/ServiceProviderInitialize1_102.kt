/*
 * Pairs with the initialization-state reader factory: the lambda builds
 * CommonSetInitializationState from the same SessionRepository and SDKPropertiesManager keys that
 * the reader uses.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonSetInitializationState
import com.unity3d.ads.core.domain.SetInitializationState

/**
 * Resolution is deferred until the lambda is invoked.
 */
internal fun setInitializationStateFactory(registry: ServicesRegistry): () -> SetInitializationState = {
    CommonSetInitializationState(
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", SDKPropertiesManager::class)) as SDKPropertiesManager
    )
}
