/*
 * Bitmap callback that passes each bitmap, with its stored activity and target, to
 * SortieMapBaseActivity.showBitmap.
 */
package app.base

import android.graphics.Bitmap

class BitmapCallback(
    private val activity: SortieMapBaseActivity,
    private val target: SortieMapBaseActivity.MapTarget
):(Bitmap)->Unit {
    override fun invoke(it: Bitmap) {
        SortieMapBaseActivity.showBitmap(activity, it, target)

    }
}
