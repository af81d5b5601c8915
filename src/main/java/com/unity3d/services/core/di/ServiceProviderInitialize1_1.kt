/*
 * Lazily fetches the application context from ClientProperties whenever invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.properties.ClientProperties

internal val applicationContextFactory = { ClientProperties.getApplicationContext() }
