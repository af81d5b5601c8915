/*
 * Stateless singleton factory that returns a new ConfigurationReader, built with no arguments, on
 * every call.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.configuration.ConfigurationReader

internal object ConfigurationReaderProvider : () -> ConfigurationReader {

    override fun invoke(): ConfigurationReader {
        return ConfigurationReader(
        )
    }
}
