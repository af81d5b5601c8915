/*
 * A stateless object with no registry dependencies that builds a new HandleInvocationsFromAdViewer
 * each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer

/**
 * Factory! Creates [HandleInvocationsFromAdViewer] instance.
 */
internal object HandleInvocationsFromAdViewerFactory : () -> HandleInvocationsFromAdViewer {
    override fun invoke() = HandleInvocationsFromAdViewer()
}
