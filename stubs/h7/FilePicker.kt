// Stand-in for the file picker library (package h7 in the first commit): asks the system for one
// file and returns its path under the "paths" extra, as the library's own screen does.
package h7

import android.app.Activity
import android.content.Intent

class FilePicker {
    private var activity: Activity? = null
    private var requestCode = 0

    fun with(activity: Activity) = apply { this.activity = activity }
    fun requestCode(code: Int) = apply { requestCode = code }
    fun rootPath(path: String) = this
    fun maxFileSize(size: Long) = this
    fun multiSelect(multi: Boolean) = this
    fun showHidden(show: Boolean) = this
    fun suffixes(vararg suffixes: String) = this
    fun maxCount(count: Int) = this

    fun start() {
        activity!!.startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), requestCode
        )
    }
}
