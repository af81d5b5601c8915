/*
 * Constructs the AndroidInitializeBoldSDK implementation of InitializeBoldSDK, drawing all
 * seventeen constructor arguments from the ServicesRegistry when invoked. Two lookups use named
 * keys: the m0_2 under default_dispatcher and the GetRequestPolicy under init_req. The other
 * fifteen share one name and differ only by type. AndroidHandleFocusCounters is requested by its
 * concrete class. Several of the requested types, such as EventObservers and
 * TriggerInitializeListener, have factories of their own in this package.
 */
package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters
import com.unity3d.ads.core.domain.AndroidInitializeBoldSDK
import com.unity3d.ads.core.domain.CleanAssets
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.InitializeBoldSDK
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializeListener
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader

// Factory for com.unity3d.ads.core.domain.InitializeBoldSDK
// that injects dependencies from com.unity3d.ads.core.domain.AndroidInitializeBoldSDK's constructor
internal class InitializeBoldSDKFactory(
    private val registry: ServicesRegistry): () -> InitializeBoldSDK {

    /**
     * Nothing is resolved until this runs, so all seventeen keys must be registered before the
     * first call. A gap surfaces here rather than when the factory is constructed. Each call
     * returns a new AndroidInitializeBoldSDK.
     */
    override fun invoke(): InitializeBoldSDK {
        // The init_req key is the same named GetRequestPolicy that
        // TriggerInitializationCompletedRequestFactory uses. SendPrivacyUpdateRequestFactory asks
        // for other_req instead, so the two name strings select separate policy registrations of
        // one type. Arguments resolve top to bottom, from defaultDispatcher to
        // handleFocusCounters.
        return AndroidInitializeBoldSDK(
                defaultDispatcher = registry.resolveService(
                        ServiceKey(named = "default_dispatcher", type = m0_2::class)
                ),
                initializeOMSDK = registry.resolveService(
                        ServiceKey(named = "", type = InitializeOMSDK::class)
                ),
                getInitializationRequest = registry.resolveService(
                        ServiceKey(named = "", type = GetInitializationRequest::class)
                ),
                gatewayInitRequestPolicy = registry.resolveService(
                        ServiceKey(named = "init_req", type = GetRequestPolicy::class)
                ),
                cleanNativeAssets = registry.resolveService(
                        ServiceKey(named = "", type = CleanAssets::class)
                ),
                handleGatewayInitializationResponse = registry.resolveService(
                        ServiceKey(named = "", type = HandleGatewayInitializationResponse::class)
                ),
                gatewayClient = registry.resolveService(
                        ServiceKey(named = "", type = GatewayClient::class)
                ),
                sessionRepository = registry.resolveService(
                        ServiceKey(named = "", type = SessionRepository::class)
                ),
                observers = registry.resolveService(
                        ServiceKey(named = "", type = EventObservers::class)
                ),
                triggerInitializeListener = registry.resolveService(
                        ServiceKey(named = "", type = TriggerInitializeListener::class)
                ),
                sendDiagnosticEvent = registry.resolveService(
                        ServiceKey(named = "", type = SendDiagnosticEvent::class)
                ),
                diagnosticEventRepository = registry.resolveService(
                        ServiceKey(named = "", type = DiagnosticEventRepository::class)
                ),
                storageManager = registry.resolveService(
                        ServiceKey(named = "", type = StorageManager::class)
                ),
                configurationReader = registry.resolveService(
                        ServiceKey(named = "", type = ConfigurationReader::class)
                ),
                sdkPropertiesManager = registry.resolveService(
                        ServiceKey(named = "", type = SDKPropertiesManager::class)
                ),
                getGameId = registry.resolveService(
                        ServiceKey(named = "", type = GetGameId::class)
                ),
                handleFocusCounters = registry.resolveService(
                        ServiceKey(named = "", type = AndroidHandleFocusCounters::class)
                ))
    }
}
