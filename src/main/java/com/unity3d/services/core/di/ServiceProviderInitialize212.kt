/*
 * Singleton factory returning an AndroidFIdExistenceDataSource constructed with a fixed class-name
 * string. It makes no registry lookup, so it has no dependencies to resolve.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidFIdExistenceDataSource
import com.unity3d.ads.core.data.datasource.FIdExistenceDataSource
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize212 : Lambda<FIdExistenceDataSource>(0), () -> FIdExistenceDataSource {

    override fun invoke(): FIdExistenceDataSource = AndroidFIdExistenceDataSource("com.google.firebase.analytics.FirebaseAnalytics")

}
