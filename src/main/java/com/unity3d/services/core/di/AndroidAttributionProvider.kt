/*
 * Supplies an AndroidAttribution built from three registry lookups, each by type: the Android
 * Context, the SDK dispatchers and the session repository.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.attribution.AndroidAttribution
import com.unity3d.services.core.domain.ISDKDispatchers

internal class AndroidAttributionProvider(
    private val registry: ServicesRegistry
) : () -> AndroidAttribution {

    override fun invoke(): AndroidAttribution {
        // Arguments go in constructor order, and a lookup whose result is not of its cast type
        // throws ClassCastException.
        return AndroidAttribution(
             registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
