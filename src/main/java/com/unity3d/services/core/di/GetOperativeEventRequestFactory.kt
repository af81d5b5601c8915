/*
 * Creates a GetOperativeEventRequest from four registry entries: a GetByteStringId and the device
 * info, session and campaign repositories. All four keys carry the same name and differ by type.
 * The DeviceInfoRepository and SessionRepository keys are the same ones other factories in this
 * package ask for.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

// Factory for com.unity3d.ads.core.domain.events.GetOperativeEventRequest
// that injects dependencies from com.unity3d.ads.core.domain.events.GetOperativeEventRequest's constructor
internal class GetOperativeEventRequestFactory(
    private val registry: ServicesRegistry): () -> GetOperativeEventRequest {

    /**
     * Resolution happens on each call, so the registry can be filled later as long as all four
     * keys are present before the first invoke.
     */
    override fun invoke(): GetOperativeEventRequest {
        // The arguments resolve in the order written, from GetByteStringId first to
        // CampaignRepository last.
        return GetOperativeEventRequest(
            getByteStringId = registry.resolveService(
                ServiceKey(named = "", type = GetByteStringId::class)
            ),
            deviceInfoRepository = registry.resolveService(
                ServiceKey(named = "", type = DeviceInfoRepository::class)
            ),
            sessionRepository = registry.resolveService(
                ServiceKey(named = "", type = SessionRepository::class)
            ),
            campaignRepository = registry.resolveService(
                ServiceKey(named = "", type = CampaignRepository::class)
            ))
    }
}
