/*
 * Returns a new LegacyUserConsentFlattenerRulesUseCase under the FlattenerRulesUseCase type on
 * each invoke; it needs no dependencies and so holds no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.LegacyUserConsentFlattenerRulesUseCase

import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1158 : Lambda<FlattenerRulesUseCase>(0), () -> FlattenerRulesUseCase {
    override fun invoke(): FlattenerRulesUseCase {
        return LegacyUserConsentFlattenerRulesUseCase()
    }
}
