/*
 * Creates LoadOfferwallAd over the registry's OfferwallManager, typed by the interface so the
 * manager implementation can change without touching this factory.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.domain.offerwall.LoadOfferwallAd
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize209(

    private val registry: ServicesRegistry,

    ) : Lambda<LoadOfferwallAd>(0), () -> LoadOfferwallAd {

    override fun invoke(): LoadOfferwallAd =

        LoadOfferwallAd(registry.resolveService(ServiceKey("", OfferwallManager::class)) as OfferwallManager)

}
