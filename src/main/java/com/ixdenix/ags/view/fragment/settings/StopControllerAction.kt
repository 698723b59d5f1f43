/*
 * When invoked, pings the drone from AppModel if one exists.
 */
package com.ixdenix.ags.view.fragment.settings

import app.viewmodel.AppModel

internal object StopControllerAction :() -> Unit {
    override fun invoke () {
        AppModel.getDrone()?.sendPing()
    }
}
