/*
 * Builds CheckForGameIdAndTestModeChanges as the Common implementation, combining GetGameId with
 * SendDiagnosticEvent, both resolved from the registry on each invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.CommonCheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize200(

    private val registry: ServicesRegistry,

    ) : Lambda<CheckForGameIdAndTestModeChanges>(0), () -> CheckForGameIdAndTestModeChanges {

    /**
     * GetGameId is resolved before SendDiagnosticEvent, following Kotlin's left-to-right argument
     * order.
     */
    override fun invoke(): CheckForGameIdAndTestModeChanges =

        CommonCheckForGameIdAndTestModeChanges(registry.resolveService(ServiceKey("", GetGameId::class)) as GetGameId, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)

}
