/*
 * Creates a new CommonUniversalRequestTtlValidator on every invoke and returns it as a
 * UniversalRequestTtlValidator; it has no dependencies, so this provider is an object with no
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.CommonUniversalRequestTtlValidator
import com.unity3d.ads.core.domain.events.UniversalRequestTtlValidator

import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1149 : Lambda<UniversalRequestTtlValidator>(0), () -> UniversalRequestTtlValidator {
    override fun invoke(): UniversalRequestTtlValidator {
        return CommonUniversalRequestTtlValidator()
    }
}
