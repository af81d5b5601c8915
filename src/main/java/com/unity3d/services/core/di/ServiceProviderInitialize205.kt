/*
 * Builds AndroidGetLifecycleFlow from the registry's Android Context. The FocusRepository and
 * OrientationRepository providers here each resolve an AndroidGetLifecycleFlow.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize205(

    private val registry: ServicesRegistry,

    ) : Lambda<AndroidGetLifecycleFlow>(0), () -> AndroidGetLifecycleFlow {

    override fun invoke(): AndroidGetLifecycleFlow =

        AndroidGetLifecycleFlow(registry.resolveService(ServiceKey("", Context::class)) as Context)

}
