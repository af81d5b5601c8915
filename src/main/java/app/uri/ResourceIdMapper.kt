package app.uri

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import app.request.ImageRequest

internal class ResourceIdMapper : ModelLoader<Int, Uri> {
  override fun fetch(model: Int, request: ImageRequest): Uri? {
    if (!hasResourceEntry(model, request.context)) {
      return null
    }
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + request.context.packageName + '/' + model
    )
  }

  private fun hasResourceEntry(resId: Int, context: Context): Boolean {
    try {
      // getResourceEntryName throws NotFoundException for an unknown id, such as 0, so the catch
      // is the usual false path.
      val resourceName = context.resources.getResourceEntryName(resId)
      if (resourceName != null) {
        return true
      }
    } catch (e: Resources.NotFoundException) {
      return false
    }
    return false
  }
}
