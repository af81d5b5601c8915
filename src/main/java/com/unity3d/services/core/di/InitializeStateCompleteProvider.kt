/*
 * Builds the InitializeStateComplete task from the DataStore registered under
 * native_configuration.pb and the SDK dispatchers.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateComplete

internal class InitializeStateCompleteProvider(
    private val registry: ServicesRegistry
) : () -> InitializeStateComplete {

    override fun invoke(): InitializeStateComplete {
        // The DataStore is cast with a star projection, so only its DataStore type is checked
        // here, not its element type.
        return InitializeStateComplete(
             registry.resolveService(ServiceKey("native_configuration.pb", DataStore::class)) as DataStore<*>, registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        )
    }
}
