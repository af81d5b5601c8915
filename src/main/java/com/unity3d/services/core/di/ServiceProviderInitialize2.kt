/*
 * Supplies the CoroutineDispatcher by delegating to the module's mainDispatcher, without
 * consulting the registry.
 */
package com.unity3d.services.core.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize2(

    private val module: UnityAdsModule,

    ) : Lambda<CoroutineDispatcher>(0), () -> CoroutineDispatcher {

    override fun invoke(): CoroutineDispatcher =

        module.mainDispatcher()

}
