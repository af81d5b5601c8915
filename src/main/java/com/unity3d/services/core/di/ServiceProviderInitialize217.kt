/*
 * Stateless singleton factory that creates a new HandleDebugSettings with no arguments on each
 * call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.HandleDebugSettings
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize217 : Lambda<HandleDebugSettings>(0), () -> HandleDebugSettings {

    override fun invoke(): HandleDebugSettings = HandleDebugSettings()

}
