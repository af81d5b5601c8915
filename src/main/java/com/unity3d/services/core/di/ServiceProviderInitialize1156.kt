/*
 * Supplies InitializeOMSDK as an AndroidInitializeOMSDK. It takes four dependencies from the
 * registry, passed in this order: the Android Context, SendDiagnosticEvent, SessionRepository and
 * OpenMeasurementRepository.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidInitializeOMSDK
import com.unity3d.ads.core.domain.om.InitializeOMSDK

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1156(private val registry: ServicesRegistry) : Lambda<InitializeOMSDK>(0), () -> InitializeOMSDK {
    override fun invoke(): InitializeOMSDK {
        // The Android Context is resolved like any other service, so it must be in the registry
        // before this runs. All four lookups happen on every invoke, and the first one that fails
        // stops construction.
        return AndroidInitializeOMSDK(
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = Context::class)) as Context,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = SessionRepository::class)) as SessionRepository,
            this.registry.resolveService(ServiceKey(serviceName = "", serviceClass = OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        )
    }
}
