/*
 * Builds a new BackgroundWorker each time invoke runs, from the Android Context resolved from the
 * registry. A missing Context entry throws on the cast.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.domain.work.BackgroundWorker

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1159(private val registry: ServicesRegistry) : Lambda<BackgroundWorker>(0), () -> BackgroundWorker {
    override fun invoke(): BackgroundWorker {
        return BackgroundWorker(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = Context::class)) as Context,
        )
    }
}
