/*
 * Supplies the ExtraShow for the ByteStringStore as a FetchGLInfoDataMigration, giving it the
 * GetOpenGLRendererInfo resolved under the empty qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.FetchGLInfoDataMigration
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import datastore.ExtraShow

internal class ServiceProviderInitialize1_62(private val registry: ServicesRegistry) : () -> ExtraShow<ByteStringStoreOuterClass.ByteStringStore> {
    override fun invoke(): ExtraShow<ByteStringStoreOuterClass.ByteStringStore> {
        // Callers receive the migration only through the ExtraShow type, so nothing specific to
        // FetchGLInfoDataMigration is visible to them.
        return FetchGLInfoDataMigration(registry.resolveService(ServiceKey("", GetOpenGLRendererInfo::class)) as GetOpenGLRendererInfo)
    }
}
