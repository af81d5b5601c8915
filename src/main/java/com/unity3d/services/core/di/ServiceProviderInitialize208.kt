/*
 * Supplies the OfferwallManager interface with an AndroidOfferwallManager that wraps the
 * registered OfferwallAdapterBridge. The loading and readiness providers both resolve
 * OfferwallManager.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidOfferwallManager
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize208(

    private val registry: ServicesRegistry,

    ) : Lambda<OfferwallManager>(0), () -> OfferwallManager {

    override fun invoke(): OfferwallManager =

        AndroidOfferwallManager(registry.resolveService(ServiceKey("", OfferwallAdapterBridge::class)) as OfferwallAdapterBridge)

}
