/*
 * A singleton factory with no dependencies; each invoke constructs a fresh CleanupDirectory with
 * no arguments.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.network.domain.CleanupDirectory
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize202 : Lambda<CleanupDirectory>(0), () -> CleanupDirectory {

    override fun invoke(): CleanupDirectory = CleanupDirectory()

}
