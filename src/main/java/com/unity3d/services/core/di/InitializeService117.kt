/*
 * Supplies the initialization-completed request builder as a no-argument factory, wiring in the
 * GetUniversalRequestForPayLoad service and the device info repository from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class InitializeService117(private val registry: ServicesRegistry) :
    () -> GetInitializationCompletedRequest {

    override fun invoke(): GetInitializationCompletedRequest {
        // Both lookups finish before the constructor runs. Argument order follows the
        // constructor's parameters, and a wrongly typed registration surfaces here as a cast
        // failure.
        return AndroidGetInitializationCompletedRequest(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    DeviceInfoRepository::class
                )
            ) as DeviceInfoRepository
        )
    }
}
