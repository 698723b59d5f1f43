/*
 * Holds a single VendorAction created when the companion is initialized; any failure during
 * creation is kept and reported as the cause of the NoAspectBoundException that getInstance throws
 * while no instance exists. afterOnResume hides the controls of the join point's target fragment.
 */
package app.vendor

import com.ixdenix.ags.view.fragment.settings.IControllerFragment
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.NoAspectBoundException

class VendorAction {
    companion object {
        @JvmField
        var instance: VendorAction? = null
        private var initError: Throwable? = null

        init {
            try {
                createInstance()
            } catch (e: Throwable) {
                initError = e
            }
        }

        private fun createInstance() {
            instance = VendorAction()
        }

        @JvmStatic
        fun getInstance(): VendorAction = instance ?:
            throw NoAspectBoundException(
                "com.ixdenix.ags.vendor.VendorAction",
                initError
            )

    }

    /**
     * The join point's target must be an IControllerFragment, or the cast throws ClassCastException.
     */
    fun afterOnResume(jp: JoinPoint) {
        val any = jp.target
        (any as IControllerFragment).hideControls()
    }
}
