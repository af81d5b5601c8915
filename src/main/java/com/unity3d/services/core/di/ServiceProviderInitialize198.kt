/*
 * Builds the ValidateGameId service as a CommonValidateGameId, fetching its GetGameId and
 * SetGameId collaborators from the registry each time invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonValidateGameId
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.SetGameId
import com.unity3d.ads.core.domain.ValidateGameId
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize198(

    private val registry: ServicesRegistry,

    ) : Lambda<ValidateGameId>(0), () -> ValidateGameId {

    /**
     * Arguments resolve left to right, so GetGameId is fetched first; if a resolved object is not
     * of the expected type, the cast fails.
     */
    override fun invoke(): ValidateGameId =

        CommonValidateGameId(registry.resolveService(ServiceKey("", GetGameId::class)) as GetGameId, registry.resolveService(ServiceKey("", SetGameId::class)) as SetGameId)

}
