/*
 * Provides the web view bridge use case, implemented by CommonGetWebViewBridgeUseCase, from two
 * registry services.
 */
package com.unity3d.services.core.di

import coroutines.AdLoadingHolder

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class InitializeService125(private val registry: ServicesRegistry) :
    () -> GetWebViewBridgeUseCase {

    override fun invoke(): GetWebViewBridgeUseCase {
        // The AdLoadingHolder is looked up under the name "default_dispatcher", so its
        // registration must use that exact name. A holder registered under another name will not
        // satisfy this lookup.
        return CommonGetWebViewBridgeUseCase(
            registry.resolveService(
                key = ServiceKey(
                    "default_dispatcher",
                    AdLoadingHolder::class
                )
            ) as AdLoadingHolder,
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SendDiagnosticEvent::class
                )
            ) as SendDiagnosticEvent
        )
    }
}
