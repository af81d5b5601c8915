/*
 * Builds a DiagnosticEventObserver when called as a function, taking all six of its constructor
 * arguments from the shared ServicesRegistry. Each lookup uses a ServiceKey made of a name and a
 * type. The m0_2 is fetched under the name default_dispatcher, while the other five share one name
 * and differ only by type.
 */
package com.unity3d.services.core.di

import cl.m0_2
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.work.BackgroundWorker

// Factory for com.unity3d.ads.core.domain.events.DiagnosticEventObserver
// that injects dependencies from com.unity3d.ads.core.domain.events.DiagnosticEventObserver's constructor
internal class DiagnosticEventObserverFactory(
    private val registry: ServicesRegistry): () -> DiagnosticEventObserver {

    /**
     * Each call constructs a new DiagnosticEventObserver. Whether its dependencies are fresh or
     * shared depends on what the registry returns. Because the factory's constructor only stores
     * the registry, a missing entry shows up here, at invoke time.
     */
    override fun invoke(): DiagnosticEventObserver {
        // Kotlin evaluates named arguments in the order they are written, so the six
        // resolveService calls run top to bottom before the constructor runs.
        return DiagnosticEventObserver(
            getUniversalRequestForPayLoad = registry.resolveService(
                ServiceKey(named = "", type = GetUniversalRequestForPayLoad::class)
            ),
            getDiagnosticEventBatchRequest = registry.resolveService(
                ServiceKey(named = "", type = GetDiagnosticEventBatchRequest::class)
            ),
            defaultDispatcher = registry.resolveService(
                ServiceKey(named = "default_dispatcher", type = m0_2::class)
            ),
            diagnosticEventRepository = registry.resolveService(
                ServiceKey(named = "", type = DiagnosticEventRepository::class)
            ),
            universalRequestDataSource = registry.resolveService(
                ServiceKey(named = "", type = UniversalRequestDataSource::class)
            ),
            backgroundWorker = registry.resolveService(
                ServiceKey(named = "", type = BackgroundWorker::class)
            ))
    }
}
