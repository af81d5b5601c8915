/*
 * Exposes GetHbTokenEventRequest as a GetAndroidTokenEventRequest, which needs no registry
 * services; one is created per call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.scar.GetAndroidTokenEventRequest
import com.unity3d.ads.core.domain.scar.GetHbTokenEventRequest

internal val getHbTokenEventRequestFactory: () -> GetHbTokenEventRequest = { GetAndroidTokenEventRequest() }
