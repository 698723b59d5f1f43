/*
 * Packs three modes into bits 0–2, writes them to output 0x3E, then calls sendAb; modes 1,0,1 give
 * 5.
 */
package com.ixdenix.ags.view.activity

import app.viewmodel.AppModel

internal object SetFlagsAction : (Int, Int, Int) -> Unit by { closeMode: Int, pauseMode: Int, resumeMode: Int ->
        val f = (closeMode shl 0) or (pauseMode shl 1) or (resumeMode shl 2)

        AppModel.getDrone()?.setOutput(0x3E, f)
        AppModel.getDrone()?.sendAb()
    }
