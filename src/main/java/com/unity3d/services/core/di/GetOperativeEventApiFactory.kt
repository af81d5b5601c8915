/*
 * Builds a GetOperativeEventApi from two registry entries, an OperativeEventRepository and a
 * GetOperativeEventRequest. Both are resolved by type at call time, and each call wraps them in a
 * new GetOperativeEventApi.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

// Factory for com.unity3d.ads.core.domain.events.GetOperativeEventApi
// that injects dependencies from com.unity3d.ads.core.domain.events.GetOperativeEventApi's constructor
internal class GetOperativeEventApiFactory(
    private val registry: ServicesRegistry): () -> GetOperativeEventApi {

    /**
     * Both keys share the same name and differ by type. If either type were registered under
     * another name, these keys would no longer match it.
     */
    override fun invoke(): GetOperativeEventApi {
        return GetOperativeEventApi(
            operativeEventRepository = registry.resolveService(
                ServiceKey(named = "", type = OperativeEventRepository::class)
            ),
            getOperativeEventRequest = registry.resolveService(
                ServiceKey(named = "", type = GetOperativeEventRequest::class)
            ))
    }
}
