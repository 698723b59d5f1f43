// Stand-in for the image viewer library's load callback (not served) that
// app/callback/ImageLoader hands on; the app calls none of its members.
package image;

public interface ImageLoadCallback {
}
