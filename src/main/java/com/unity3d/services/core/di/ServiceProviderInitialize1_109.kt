/*
 * Makes a CommonScarEventReceiver bound to the q0_2 registered under the "scar_scope" name.
 */
package com.unity3d.services.core.di

import cl.q0_2
import com.unity3d.ads.core.domain.scar.CommonScarEventReceiver

internal fun scarEventReceiverFactory(registry: ServicesRegistry): () -> CommonScarEventReceiver = {
    CommonScarEventReceiver(registry.resolveService(ServiceKey("scar_scope", q0_2::class)) as q0_2)
}
