/*
 * Creates an AndroidGetWebViewContainerUseCase on every invoke by resolving its five dependencies
 * from the registry, including two separate coroutine dispatchers chosen by name.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics
import kotlinx.coroutines.CoroutineDispatcher

internal class AndroidGetWebViewContainerUseCaseProvider(
    private val registry: ServicesRegistry
) : () -> AndroidGetWebViewContainerUseCase {

    override fun invoke(): AndroidGetWebViewContainerUseCase {
        // The main_dispatcher and default_dispatcher lookups both have the type
        // CoroutineDispatcher, so the compiler cannot catch them being swapped; keep them in the
        // order the constructor declares.
        return AndroidGetWebViewContainerUseCase(
             registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("", AndroidWebViewClient::class)) as AndroidWebViewClient, registry.resolveService(ServiceKey("", SendWebViewClientErrorDiagnostics::class)) as SendWebViewClientErrorDiagnostics, registry.resolveService(ServiceKey("main_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher, registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        )
    }
}
