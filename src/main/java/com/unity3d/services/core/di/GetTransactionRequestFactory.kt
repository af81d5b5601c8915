/*
 * Supplies a GetTransactionRequest by building a CommonGetTransactionRequest around the registry's
 * DeviceInfoRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.events.CommonGetTransactionRequest
import com.unity3d.ads.core.domain.events.GetTransactionRequest

// Factory for com.unity3d.ads.core.domain.events.GetTransactionRequest
// that injects dependencies from com.unity3d.ads.core.domain.events.CommonGetTransactionRequest's constructor
internal class GetTransactionRequestFactory(
    private val registry: ServicesRegistry): () -> GetTransactionRequest {

    /**
     * Swapping the implementation only needs a change to this constructor call, because the return
     * type keeps callers bound to GetTransactionRequest. The DeviceInfoRepository key is the same
     * one used by the other factories here.
     */
    override fun invoke(): GetTransactionRequest {
        return CommonGetTransactionRequest(
            deviceInfoRepository = registry.resolveService(
                ServiceKey(named = "", type = DeviceInfoRepository::class)
            ))
    }
}
