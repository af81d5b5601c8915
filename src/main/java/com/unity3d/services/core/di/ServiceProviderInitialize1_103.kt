/*
 * Supplies GetRequestPolicy as an AndroidGetAdRequestPolicy built on the registry's
 * SessionRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

/**
 * The lambda's declared type is the interface, so callers see only GetRequestPolicy.
 */
internal fun getRequestPolicyFactory(registry: ServicesRegistry): () -> GetRequestPolicy = {
    AndroidGetAdRequestPolicy(registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository)
}
