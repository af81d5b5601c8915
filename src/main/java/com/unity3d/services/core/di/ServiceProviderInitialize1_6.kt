/*
 * Supplies the SDKMetricsSender by calling the UnityAdsModule's sdkMetrics factory, with no
 * registry lookup.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.request.metrics.SDKMetricsSender

internal class ServiceProviderInitialize1_6(private val module: UnityAdsModule) : () -> SDKMetricsSender {
    override fun invoke(): SDKMetricsSender {
        return module.sdkMetrics()
    }
}
