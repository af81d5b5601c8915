/*
 * The factory's type is the concrete AndroidAppSetIdDataSource rather than an interface; it is
 * built from the Context found in the registry.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize215(

    private val registry: ServicesRegistry,

    ) : Lambda<AndroidAppSetIdDataSource>(0), () -> AndroidAppSetIdDataSource {

    override fun invoke(): AndroidAppSetIdDataSource =

        AndroidAppSetIdDataSource(registry.resolveService(ServiceKey("",
            Context::class)) as Context)

}
