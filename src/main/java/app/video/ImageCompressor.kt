package app.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import t9.ImagePicker

/**
 * The compressor the image picker is handed for the photos it returns: each becomes a JPEG in the
 * cache at the picker's ratio (the quality, 0 to 1); a file that is no image is passed on as it is.
 */
class ImageCompressor : ImagePicker.Compressor {
    override fun compress(context: Context, path: String, ratio: Float): String {
        // Paths with a scheme go through the content resolver; all other paths are read as files.
        val bitmap = try {
            (if (path.contains("://")) context.contentResolver.openInputStream(Uri.parse(path)) else FileInputStream(path))
                ?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        } ?: return path
        // nanoTime keeps the names of successive calls apart.
        val out = File(context.cacheDir, "compressed_${System.nanoTime()}.jpg")
        // For example, ratio 0.75 gives JPEG quality 75.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, (ratio * 100).toInt(), it) }
        return out.path
    }
}
