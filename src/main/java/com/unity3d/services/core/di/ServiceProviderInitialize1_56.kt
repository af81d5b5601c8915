/*
 * Supplies a GetFileExtensionFromUrl as a CommonGetFileExtensionFromUrl, wrapping the
 * RemoveUrlQuery that the registry resolves under the empty qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetFileExtensionFromUrl
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.ads.core.domain.RemoveUrlQuery

internal class ServiceProviderInitialize1_56(private val registry: ServicesRegistry) : () -> GetFileExtensionFromUrl {
    override fun invoke(): GetFileExtensionFromUrl {
        // The unchecked cast throws if that key yields any other type.
        return CommonGetFileExtensionFromUrl(registry.resolveService(ServiceKey("", RemoveUrlQuery::class)) as RemoveUrlQuery)
    }
}
