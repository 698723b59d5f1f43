/*
 * Supplies two popup base classes, each acting as its own main-thread coroutine scope. addJob
 * launches suspend work in that scope. onDestroy cancels the scope after the library's own
 * teardown, so unfinished jobs stop along with the popup.
 */
package com.ixdenix.ags.view.dialog

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object XPopUpKt {

    open class BottomPopupViewKt(context: Context): BottomPopupView(context), CoroutineScope by MainScope() {

        fun addJob(job: suspend () -> Unit) {
            launch {
                job()
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            this.cancel()
        }
    }

    open class PartShadowPopupViewKt(context: Context): PartShadowPopupView(context), CoroutineScope by MainScope() {

        override fun onDestroy() {
            super.onDestroy()
            this.cancel()
        }

        fun addJob(job: suspend () -> Unit) {
            launch {
                job()
            }
        }
    }
}
