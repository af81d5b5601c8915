/*
 * Parses any string into a Uri without checking it, so it never returns null.
 */
package app.uri

import android.net.Uri
import app.request.ImageRequest

internal class StringUriMapper : ModelLoader<String, Uri> {
  override fun fetch(model: String, request: ImageRequest): Uri {
    return Uri.parse(model)
  }
}
