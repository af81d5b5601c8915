/*
 * Exposes AndroidGetTransactionData under the GetTransactionData type, so callers of this factory
 * see only that declared type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.AndroidGetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionData

// Factory for com.unity3d.ads.core.domain.events.GetTransactionData
// that injects dependencies from com.unity3d.ads.core.domain.events.AndroidGetTransactionData's constructor
internal class GetTransactionDataFactory(
    private val registry: ServicesRegistry): () -> GetTransactionData {

    /**
     * The only dependency, GetByteStringId, is read from the registry at call time and passed into
     * a new AndroidGetTransactionData.
     */
    override fun invoke(): GetTransactionData {
        return AndroidGetTransactionData(
            getByteStringId = registry.resolveService(
                ServiceKey(named = "", type = GetByteStringId::class)
            ))
    }
}
