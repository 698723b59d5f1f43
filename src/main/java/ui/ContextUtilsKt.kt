/*
 * Provides Context extensions for short toasts, the real display size in pixels, an orientation
 * check and dp-to-pixel conversion. It also adds top-level wrappers that take the context as the
 * first argument. Each extension compiles to a static method whose first parameter is the
 * receiver, so each wrapper with the same compiled signature gets its own JvmName to avoid a
 * clash.
 */
@file:JvmName("ContextUtilsKt")

package ui

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast

fun Context.showToast(msgId: Int) {
  Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(msg: String) {
  Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun showToastRes(context: Context, msgId: Int) = context.showToast(msgId)

/** The same toast for the callers that pass the context first. */
@JvmName("showToastIn")
fun showToast(context: Context, msg: String) = context.showToast(msg)

val Context.screenHeight: Int
  get() {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    // getRealMetrics reports the full display size, including the areas of system bars, rather
    // than only the app's usable area.
    wm.defaultDisplay.getRealMetrics(outMetrics)
    return outMetrics.heightPixels
  }

@JvmName("screenHeightOf")
fun getScreenHeight(context: Context): Int = context.screenHeight

val Context.screenWidth: Int
  get() {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getRealMetrics(outMetrics)
    return outMetrics.widthPixels
  }

val Context.isLandscape: Boolean
  get() {
    val orientation = resources.configuration.orientation
    return orientation == Configuration.ORIENTATION_LANDSCAPE
  }

@JvmName("isLandscapeIn")
fun isLandscape(context: Context): Boolean = context.isLandscape

fun Context.dpToPx(dp: Float): Int {
  val density: Float = resources.displayMetrics.density
  // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
  // gives 27.5 + 0.5 = 28.
  return (dp * density + 0.5f).toInt()
}
