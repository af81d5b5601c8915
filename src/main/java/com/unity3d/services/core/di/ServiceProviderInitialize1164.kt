/*
 * Returns a new VolumeChangeContentObserver as the VolumeChange each time invoke runs; it needs no
 * dependencies, so no registry is held.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.device.VolumeChange
import com.unity3d.services.core.device.VolumeChangeContentObserver

import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1164 : Lambda<VolumeChange>(0), () -> VolumeChange {
    override fun invoke(): VolumeChange {
        return VolumeChangeContentObserver()
    }
}
