/*
 * Provides LoadScarAd, built on the registry's ScarManager, once per lambda call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.domain.scar.LoadScarAd

internal fun loadScarAdFactory(registry: ServicesRegistry): () -> LoadScarAd = {
    LoadScarAd(registry.resolveService(ServiceKey("", ScarManager::class)) as ScarManager)
}
