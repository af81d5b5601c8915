/*
 * A stateless provider object that returns a newly built AndroidAdRepository on every invoke, with
 * no dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.AndroidAdRepository

internal object ServiceProviderInitialize1_71 : () -> AdRepository {
    override fun invoke(): AdRepository {
        return AndroidAdRepository()
    }
}
