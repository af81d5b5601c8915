/*
 * Creates a ScarTimeHackFixer with the registry's SendDiagnosticEvent as its sole dependency.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.scar.ScarTimeHackFixer

/**
 * Each invocation creates a new instance.
 */
internal fun scarTimeHackFixerFactory(registry: ServicesRegistry): () -> ScarTimeHackFixer = {
    ScarTimeHackFixer(registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
}
