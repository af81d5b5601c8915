/*
 * Builds image cache keys from URIs, adding the current resource configuration key only for
 * android.resource URIs. As a result, the same resource under two configurations gets two separate
 * cache entries.
 */
package app.imageuri

import android.content.ContentResolver
import android.net.Uri
import imagerequest.ImageRequest
import imageutils.ConfigUtils

class ResourceUriKeyFactory : CacheKeyFactory<Uri> {

    override fun createKey(uri: Uri, request: ImageRequest): String {
        return if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            uri.toString() + '-' + ConfigUtils.getConfigKey(request.context.resources.configuration)
        } else {
            uri.toString()
        }
    }
}
