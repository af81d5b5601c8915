/*
 * Wires the OpenGL renderer info use case to the session repository taken from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

internal class InitializeService120(private val registry: ServicesRegistry) :
    () -> GetOpenGLRendererInfo {

    override fun invoke(): GetOpenGLRendererInfo {
        // A new AndroidGetOpenGLRendererInfo is built on each invoke. A registry entry of the
        // wrong type makes the cast throw.
        return AndroidGetOpenGLRendererInfo(
            registry.resolveService(
                key = ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository
        )
    }
}
