// Stand-in for the image picker library the app uses (its package is t9 in the first commit): asks the
// system for images with ACTION_GET_CONTENT and hands back their paths.
package t9

import android.app.Activity
import android.content.Intent
import x9.FileProviderConfig

class ImagePicker private constructor(private val activity: Activity) {
    private var mimeType = "image/*"
    private var multi = false

    fun mimeType(type: String) = apply { mimeType = type }
    fun multi(multi: Boolean) = apply { this.multi = multi }
    fun showCamera(show: Boolean) = this
    fun fileProvider(config: FileProviderConfig) = this
    fun count(count: Int) = this
    fun spacing(spacing: Int) = this
    fun compressRatio(ratio: Float) = this
    fun compressor(compressor: Any) = this

    fun start(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi).addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = ImagePicker(activity)

        /** The picked images' paths (file URIs) or URIs. */
        @JvmStatic
        fun extractImages(data: Intent): MutableList<String> {
            val uris = mutableListOf<android.net.Uri>()
            data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris += clip.getItemAt(i).uri }
            if (uris.isEmpty()) data.data?.let { uris += it }
            return uris.map { if (it.scheme == "file" || it.scheme == null) it.path!! else it.toString() }.toMutableList()
        }
    }
}
