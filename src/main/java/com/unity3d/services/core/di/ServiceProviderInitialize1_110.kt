/*
 * Obtains the GMAScarAdapterBridge from the GMA instance, which is given a GMAEventSender created
 * around the registry's CommonScarEventReceiver.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.scar.CommonScarEventReceiver
import com.unity3d.services.ads.gmascar.GMA
import com.unity3d.services.ads.gmascar.GMAScarAdapterBridge
import com.unity3d.services.ads.gmascar.utils.GMAEventSender
import com.unity3d.services.core.webview.bridge.IEventSender

/**
 * The receiver is looked up by its concrete class but cast to IEventSender before it is passed to
 * GMAEventSender.
 */
internal fun gmaScarAdapterBridgeFactory(registry: ServicesRegistry): () -> GMAScarAdapterBridge = {
    GMA.getInstance(
        GMAEventSender(
            registry.resolveService(ServiceKey("", CommonScarEventReceiver::class)) as IEventSender
        )
    ).bridge
}
