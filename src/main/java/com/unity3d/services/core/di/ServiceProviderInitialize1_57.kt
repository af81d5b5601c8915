/*
 * A stateless provider object: each invoke builds a new AndroidRemoveUrlQuery and makes no
 * registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidRemoveUrlQuery
import com.unity3d.ads.core.domain.RemoveUrlQuery

internal object ServiceProviderInitialize1_57 : () -> RemoveUrlQuery {
    override fun invoke(): RemoveUrlQuery {
        return AndroidRemoveUrlQuery()
    }
}
