/*
 * Turns a local file URI, either file-scheme or a bare absolute path, into a File. Anything else
 * yields null.
 */
package app.uri

import android.net.Uri
import app.request.ImageRequest
import app.util.ConfigUtils
import java.io.File

internal class FileUriMapper : ModelLoader<Uri, File> {
  override fun fetch(uri: Uri, request: ImageRequest): File? {
    if (!isLocalFilePath(uri)) {
      return null
    }
    // The scheme is dropped so that the remaining string is used as the file path.
    val cleanUri = if (uri.scheme != null) uri.buildUpon().scheme(null).build() else uri
    return File(cleanUri.toString())
  }

  private fun isLocalFilePath(uri: Uri): Boolean {
    if (ConfigUtils.isQueryUri(uri)) {
      return false
    }
    val scheme = uri.scheme
    if (scheme != null && scheme != "file") {
      return false
    }
    val path = uri.path
    // The path must be absolute, and ConfigUtils must find a first segment.
    return (path ?: "").startsWith('/') && ConfigUtils.firstPathSegment(uri) != null
  }
}
