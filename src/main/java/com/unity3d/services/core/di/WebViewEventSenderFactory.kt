/*
 * Takes no dependencies and returns the event sender held by SharedInstances instead of
 * constructing one.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.core.webview.bridge.SharedInstances

/**
 * Receiving instance of the [SharedInstances.getWebViewEventSender] implementation.
 */
internal object WebViewEventSenderFactory : () -> IEventSender {
    override fun invoke(): IEventSender {
        // Each call returns whatever getWebViewEventSender yields at that moment.
        return SharedInstances.getWebViewEventSender()
    }
}
