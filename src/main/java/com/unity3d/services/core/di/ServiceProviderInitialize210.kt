/*
 * Creates GetIsOfferwallAdReady over the registry's OfferwallManager, looked up by the same
 * service key that the LoadOfferwallAd provider resolves.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.domain.offerwall.GetIsOfferwallAdReady
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize210(

    private val registry: ServicesRegistry,

    ) : Lambda<GetIsOfferwallAdReady>(0), () -> GetIsOfferwallAdReady {

    override fun invoke(): GetIsOfferwallAdReady =

        GetIsOfferwallAdReady(registry.resolveService(ServiceKey("", OfferwallManager::class)) as OfferwallManager)

}
