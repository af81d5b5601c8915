/*
 * Returns a new InMemoryTokenStorage as the TokenStorage each time invoke runs; it needs no
 * dependencies and hence no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.ads.token.TokenStorage

import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1163 : Lambda<TokenStorage>(0), () -> TokenStorage {
    override fun invoke(): TokenStorage {
        return InMemoryTokenStorage()
    }
}
