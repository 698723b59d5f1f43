/*
 * Packs three switch values into one bitfield, writes it to output 62 of the current drone, then
 * re-reads its parameters.
 */
package com.ixdenix.ags.view.fragment.work

import app.viewmodel.AppModel

internal object SendFlagsAction : Function3<Int, Int, Int, Unit> {
    override fun invoke(x: Int, y: Int, z: Int) {
        // 三个开关位合并为输出 62 的值
        val flags = x or (y shl 1) or (z shl 2)
        AppModel.getDrone()?.setOutput(62, flags)
        AppModel.getDrone()?.readParamsAgain()
    }
}
