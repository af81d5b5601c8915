/*
 * Creates a new DeveloperConsentFlattenerRulesUseCase on each invoke, typed as
 * FlattenerRulesUseCase; it takes no dependencies, so the provider is an object without a
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.DeveloperConsentFlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase

import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1157 : Lambda<FlattenerRulesUseCase>(0), () -> FlattenerRulesUseCase {
    override fun invoke(): FlattenerRulesUseCase {
        return DeveloperConsentFlattenerRulesUseCase()
    }
}
