/*
 * Builds AndroidGetUniversalRequestForPayLoad around the GetUniversalRequestSharedData service
 * resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

internal class InitializeService122(private val registry: ServicesRegistry) :
    () -> GetUniversalRequestForPayLoad {

    override fun invoke(): GetUniversalRequestForPayLoad {
        // GetUniversalRequestForPayLoad is itself an input to the factories in
        // InitializeService117, 118 and 130. Whatever this construction requires must therefore be
        // available before those can be built.
        return AndroidGetUniversalRequestForPayLoad(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    GetUniversalRequestSharedData::class
                )
            ) as GetUniversalRequestSharedData
        )
    }
}
