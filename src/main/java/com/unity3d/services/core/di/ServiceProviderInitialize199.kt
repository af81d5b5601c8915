/*
 * Supplies ShouldAllowInitialization by wiring a CommonShouldAllowInitialization with five
 * collaborators resolved from the registry: the alternative-flow reader, the game ID and test mode
 * change check, the initialization-state getter and setter, and game ID validation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.CommonShouldAllowInitialization
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SetInitializationState
import com.unity3d.ads.core.domain.ShouldAllowInitialization
import com.unity3d.ads.core.domain.ValidateGameId
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize199(

    private val registry: ServicesRegistry,

    ) : Lambda<ShouldAllowInitialization>(0), () -> ShouldAllowInitialization {

    /**
     * The five lookups run left to right in constructor order. Each result is cast to its
     * parameter type, so a missing or mismatched registration fails here when the factory runs.
     */
    override fun invoke(): ShouldAllowInitialization =

        CommonShouldAllowInitialization(registry.resolveService(ServiceKey("", AlternativeFlowReader::class)) as AlternativeFlowReader, registry.resolveService(ServiceKey("", CheckForGameIdAndTestModeChanges::class)) as CheckForGameIdAndTestModeChanges, registry.resolveService(ServiceKey("", GetInitializationState::class)) as GetInitializationState, registry.resolveService(ServiceKey("", SetInitializationState::class)) as SetInitializationState, registry.resolveService(ServiceKey("", ValidateGameId::class)) as ValidateGameId)

}
