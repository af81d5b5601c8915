/*
 * Rewrites a name-based android.resource URI, such as type and name after the package, into the id
 * form by looking the name up in that package's resources. Other URIs give null.
 */
package app.uri

import android.content.ContentResolver
import android.net.Uri
import app.request.ImageRequest

internal class ResourceUriMapper : ModelLoader<Uri, Uri> {
  override fun fetch(uri: Uri, request: ImageRequest): Uri? {
    if (!isResourceUri(uri)) {
      return null
    }
    val pkg = uri.authority ?: ""
    // This throws NameNotFoundException if no installed package matches the authority.
    val resources = request.context.packageManager.getResourcesForApplication(pkg)
    val type = uri.pathSegments[0]
    val name = uri.pathSegments[1]
    val id = resources.getIdentifier(name, type, pkg)
    if (id != 0) {
      return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + pkg + '/' + id)
    } else {
      // A well-formed URI naming a missing resource throws IllegalStateException rather than
      // returning null.
      error("Invalid android.resource URI: $uri")
    }
  }

  private fun isResourceUri(uri: Uri): Boolean {
    // Exactly two segments are expected: the resource type first, then its name.
    return ContentResolver.SCHEME_ANDROID_RESOURCE == uri.scheme && !uri.authority.isNullOrBlank() && uri.pathSegments.size == 2
  }
}
