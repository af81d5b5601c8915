/*
 * Provides a HandleGatewayEventResponse as an AndroidHandleGatewayEventResponse through a
 * singleton object. That implementation takes no constructor arguments, so no registry is held.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.AndroidHandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse

// Factory for com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
// that injects dependencies from com.unity3d.ads.core.domain.events.AndroidHandleGatewayEventResponse's constructor
internal object HandleGatewayEventResponseFactory: () -> HandleGatewayEventResponse {

    /**
     * Each call makes a new instance, and nothing is shared between calls.
     */
    override fun invoke(): HandleGatewayEventResponse {
        return AndroidHandleGatewayEventResponse()
    }
}
