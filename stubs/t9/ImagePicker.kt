// Stand-in for the image picker library the app uses (its package is t9 in the first commit): asks the
// system for images with ACTION_GET_CONTENT and hands back their paths, no more than count, each
// through the compressor at the ratio asked (the last picker started is the one answered).
package t9

import android.app.Activity
import android.content.Context
import android.content.Intent
import x9.FileProviderConfig

class ImagePicker private constructor(private val activity: Activity) {
    private var mimeType = "image/*"
    private var multi = false
    private var count = Int.MAX_VALUE
    private var ratio = 1f
    private var compressor: Compressor? = null

    /** The library's compressor type: a picked image's path in, the compressed image's path out. */
    interface Compressor {
        fun compress(context: Context, path: String, ratio: Float): String
    }

    fun mimeType(type: String) = apply { mimeType = type }
    fun multi(multi: Boolean) = apply { this.multi = multi }
    fun showCamera(show: Boolean) = this
    fun fileProvider(config: FileProviderConfig) = this
    fun count(count: Int) = apply { this.count = count }
    fun spacing(spacing: Int) = this
    fun compressRatio(ratio: Float) = apply { this.ratio = ratio }
    fun compressor(compressor: Compressor) = apply { this.compressor = compressor }

    fun start(requestCode: Int) {
        current = this
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi).addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        private var current: ImagePicker? = null

        @JvmStatic
        fun create(activity: Activity) = ImagePicker(activity)

        /** The picked images' paths (file URIs) or URIs. */
        @JvmStatic
        fun extractImages(data: Intent): MutableList<String> {
            val uris = mutableListOf<android.net.Uri>()
            data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris += clip.getItemAt(i).uri }
            if (uris.isEmpty()) data.data?.let { uris += it }
            val picker = current
            return uris.take(picker?.count ?: uris.size).map { if (it.scheme == "file" || it.scheme == null) it.path!! else it.toString() }
                .map { picker?.compressor?.compress(picker.activity, it, picker.ratio) ?: it }.toMutableList()
        }
    }
}
