/*
 * Assembles a CommonGetAdPlayer from twelve registry lookups, and callers receive it only as the
 * GetAdPlayer interface. Each lookup is by class, and only the m0_2 value uses a named key,
 * default_dispatcher. Device, session, measurement, ad, lifecycle and orientation repositories,
 * the SCAR and offerwall managers, diagnostics, the ad player scope and the Android Context all
 * feed the one constructor.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import cl.m0_2

/**
 * Factory! Creates [GetAdPlayer] instance.
 * All requirements are resolved from the [registry] each time an instance is created.
 */
internal class GetAdPlayerFactory(private val registry: ServicesRegistry) : () -> GetAdPlayer {
    /**
     * The order of the twelve arguments must follow the CommonGetAdPlayer constructor, because
     * each lookup is matched to its parameter by position.
     */
    override fun invoke(): GetAdPlayer = CommonGetAdPlayer(
        registry.resolveService(
            ServiceKey("", DeviceInfoRepository::class)
        ),
        registry.resolveService(
            ServiceKey("", SessionRepository::class)
        ),
        registry.resolveService(
            ServiceKey("", SendDiagnosticEvent::class)
        ),
        registry.resolveService(
            ServiceKey("default_dispatcher", m0_2::class)
        ),
        // Registered as AdPlayerScope, passed on as a plain coroutine scope
        registry.resolveService(
            ServiceKey("", AdPlayerScope::class)
        ),
        registry.resolveService(
            ServiceKey("", OpenMeasurementRepository::class)
        ),
        registry.resolveService(
            ServiceKey("", ScarManager::class)
        ),
        registry.resolveService(
            ServiceKey("", OfferwallManager::class)
        ),
        registry.resolveService(
            ServiceKey("", AdRepository::class)
        ),
        registry.resolveService(
            ServiceKey("", LifecycleDataSource::class)
        ),
        registry.resolveService(
            ServiceKey("", OrientationRepository::class)
        ),
        registry.resolveService(ServiceKey("", Context::class))
    )
}
