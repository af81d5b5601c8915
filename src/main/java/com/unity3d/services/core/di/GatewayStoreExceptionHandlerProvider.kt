/*
 * Stateless singleton factory that returns a new GatewayStoreExceptionHandler, which callers see
 * only through the StoreExceptionHandler interface type.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.core.GatewayStoreExceptionHandler
import com.unity3d.services.store.core.StoreExceptionHandler

internal object GatewayStoreExceptionHandlerProvider : () -> StoreExceptionHandler {

    override fun invoke(): StoreExceptionHandler {
        return GatewayStoreExceptionHandler(
        )
    }
}
