/*
 * Builds AndroidUnityInfoDataSource from the registry's Context. Like the App Set ID source
 * provider, it is exposed as the concrete class.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize216(

    private val registry: ServicesRegistry,

    ) : Lambda<AndroidUnityInfoDataSource>(0), () -> AndroidUnityInfoDataSource {

    override fun invoke(): AndroidUnityInfoDataSource =

        AndroidUnityInfoDataSource(registry.resolveService(ServiceKey("", Context::class)) as Context)

}
