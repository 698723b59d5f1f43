// Stand-in for the image picker library's mime types.
package t9

object ImageMimeType {
    @JvmStatic
    fun image() = "image/*"

    @JvmStatic
    fun photo() = "image/*"
}
