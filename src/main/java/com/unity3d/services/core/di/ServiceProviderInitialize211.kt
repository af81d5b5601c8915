/*
 * Supplies FIdDataSource as an AndroidFIdDataSource built from the registry's Context; callers
 * depend only on the FIdDataSource interface returned by invoke.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidFIdDataSource
import com.unity3d.ads.core.data.datasource.FIdDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize211(

    private val registry: ServicesRegistry,

    ) : Lambda<FIdDataSource>(0), () -> FIdDataSource {

    override fun invoke(): FIdDataSource =

        AndroidFIdDataSource(registry.resolveService(ServiceKey("", Context::class)) as Context)

}
