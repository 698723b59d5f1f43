/*
 * Fetches a QxInfo for a given pn through AgsNet and hands it to a callback, and shows an info's
 * expiry on a TextView in a color that marks whether it has passed.
 */
package app.device

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.repo.net.AgsNet
import com.ixdenix.ags.R.color as R_color
import com.ixdenix.ags.model.QxInfo
import ui.FormatUtils

object QxHelper {
    fun checkQxInfo(pn: String, complete: (QxInfo?) -> Unit) {
        runTask {
            val pair = AgsNet.getQxInfo(pn)
            var qx = pair.first
            // The callback gets an info only when the pair's second item is null and the first is
            // present; any other case reports null.
            if (pair.second == null && qx != null) {
                qx.devtype = "ACME"
            } else {
                qx = null
            }
            complete.invoke(qx)
        }
    }

    fun bindExpiry(tv: TextView, info: QxInfo) {
        // A value equal to the current epoch milliseconds already counts as expired.
        val c = if (info.expired <= System.currentTimeMillis()) {
            tv.setTextColor(Color.RED)
            "已过期"
        } else {
            tv.setTextColor(ContextCompat.getColor(tv.context, R_color.validExpiry))
            "过期时间: ${FormatUtils.formatTime(info.expired, "yyyy-MM-dd")}"
        }
        tv.text = c
    }

}
