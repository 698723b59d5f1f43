package app.device

import android.os.Build
import app.geo.MappedLogWriter
import org.aspectj.lang.NoAspectBoundException
import org.aspectj.lang.ProceedingJoinPoint

class VendorAction {

    fun logDeviceInfo() {
        // A fixed tag is written as the first log line, before the Build fields.
        val ext = "ty-2.5.1.4-beta3"
        MappedLogWriter.writeLog(ext)
        MappedLogWriter.writeLog("MANUFACTURER: ${Build.MANUFACTURER}")
        MappedLogWriter.writeLog("PRODUCT: ${Build.PRODUCT}")
        MappedLogWriter.writeLog("MODEL: ${Build.MODEL}")
        MappedLogWriter.writeLog("VERSION: ${Build.VERSION.SDK_INT}")
        MappedLogWriter.writeLog("ABI: ${Build.SUPPORTED_ABIS.joinToString(",")}")
    }

    fun proceedFirstArg(pjp: ProceedingJoinPoint): String {
        // 返回连接点的第一个参数
        var obl = pjp.args[0] as String
        return "$obl"
    }

    companion object {
        @JvmField
        var instance: VendorAction? = null

        // 创建单例失败时保存原因
        private var initError: Throwable? = null

        init {
            try {
                createInstance()
            } catch (th: Throwable) {
                // Catching here stops class loading from failing; the stored cause resurfaces
                // later from getInstance.
                initError = th
            }
        }

        @JvmStatic
        fun getInstance(): VendorAction {
            if (instance == null) {
                throw NoAspectBoundException(
                    "com.ixdenix.ags.utils.VendorAction",
                    initError
                )
            }
            return instance!!
        }

        private fun createInstance() {
            instance = VendorAction()
        }
    }
}
