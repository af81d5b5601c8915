/*
 * Builds the ScarManager as an AndroidScarManager that combines the event receiver, the GMA
 * adapter bridge and the time-hack fixer from the other SCAR factories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidScarManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.domain.scar.CommonScarEventReceiver
import com.unity3d.ads.core.domain.scar.ScarTimeHackFixer
import com.unity3d.services.ads.gmascar.GMAScarAdapterBridge

/**
 * The receiver here uses the same key that the bridge factory wraps in GMAEventSender, so both
 * reach one receiver if the registry reuses instances.
 */
internal fun scarManagerFactory(registry: ServicesRegistry): () -> ScarManager = {
    AndroidScarManager(
        registry.resolveService(ServiceKey("", CommonScarEventReceiver::class)) as CommonScarEventReceiver,
        registry.resolveService(ServiceKey("", GMAScarAdapterBridge::class)) as GMAScarAdapterBridge,
        registry.resolveService(ServiceKey("", ScarTimeHackFixer::class)) as ScarTimeHackFixer
    )
}
