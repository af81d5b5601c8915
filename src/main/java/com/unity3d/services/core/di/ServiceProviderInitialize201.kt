/*
 * A stateless singleton factory with no dependencies that returns a new DownloadPriorityQueue on
 * every call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.work.DownloadPriorityQueue
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize201 : Lambda<DownloadPriorityQueue>(0), () -> DownloadPriorityQueue {

    override fun invoke(): DownloadPriorityQueue = DownloadPriorityQueue()

}
