/*
 * Wires an AndroidWebViewClient to the cached-asset lookup and the diagnostic event sender, both
 * resolved from the registry by type each time the provider is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.GetCachedAsset
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class AndroidWebViewClientProvider(
    private val registry: ServicesRegistry
) : () -> AndroidWebViewClient {

    override fun invoke(): AndroidWebViewClient {
        return AndroidWebViewClient(
             registry.resolveService(ServiceKey("", GetCachedAsset::class)) as GetCachedAsset, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        )
    }
}
