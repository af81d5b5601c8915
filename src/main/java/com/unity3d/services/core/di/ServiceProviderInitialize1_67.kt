/*
 * Supplies a StorageManager: each invoke builds a new AndroidStorageManager and takes no registry
 * dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidStorageManager
import com.unity3d.ads.core.data.manager.StorageManager

internal object ServiceProviderInitialize1_67 : () -> StorageManager {
    override fun invoke(): StorageManager {
        return AndroidStorageManager()
    }
}
