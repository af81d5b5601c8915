/*
 * Assembles an EventObservers from three observers resolved out of the ServicesRegistry: the
 * operative, diagnostic and transaction observers. All three keys share one name and are told
 * apart only by type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.events.TransactionEventObserver

// Factory for com.unity3d.ads.core.domain.events.EventObservers
// that injects dependencies from com.unity3d.ads.core.domain.events.EventObservers's constructor
internal class EventObserversFactory(
    private val registry: ServicesRegistry): () -> EventObservers {

    /**
     * Every call returns a new EventObservers wrapping whatever the registry hands back for the
     * three keys. A missing registration fails here rather than when the factory is created.
     */
    override fun invoke(): EventObservers {
        return EventObservers(
            operativeEventObserver = registry.resolveService(
                ServiceKey(named = "", type = OperativeEventObserver::class)
            ),
            diagnosticEventObserver = registry.resolveService(
                ServiceKey(named = "", type = DiagnosticEventObserver::class)
            ),
            transactionEventObserver = registry.resolveService(
                ServiceKey(named = "", type = TransactionEventObserver::class)
            ))
    }
}
