/*
 * Wires an AndroidHandleGatewayUniversalResponse and returns it typed as
 * HandleGatewayUniversalResponse. Its three dependencies are looked up by ServiceKey on each call:
 * the session repository, the device info repository and an AndroidAppSetIdDataSource.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse

// Factory for com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
// that injects dependencies from com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse's constructor
internal class HandleGatewayUniversalResponseFactory(
    private val registry: ServicesRegistry): () -> HandleGatewayUniversalResponse {

    /**
     * The app set id source is requested by its concrete Android class. The registry therefore
     * needs an entry keyed by AndroidAppSetIdDataSource itself, not by some broader type.
     */
    override fun invoke(): HandleGatewayUniversalResponse {
        return AndroidHandleGatewayUniversalResponse(
                sessionRepository = registry.resolveService(
                        ServiceKey(named = "", type = SessionRepository::class)
                ),
                deviceInfoRepository = registry.resolveService(
                    ServiceKey(named = "", type = DeviceInfoRepository::class)
                ),
                appSetIdDataSource = registry.resolveService(
                        ServiceKey(named = "", type = AndroidAppSetIdDataSource::class)
                ))
    }
}
