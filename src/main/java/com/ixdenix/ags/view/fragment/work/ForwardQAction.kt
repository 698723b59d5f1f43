/*
 * Wraps a drone sync request as a no-argument callback.
 */
package com.ixdenix.ags.view.fragment.work

import app.viewmodel.DroneObject

internal class ForwardQAction(
    private val drone: DroneObject,
) : Function0<Unit> { override fun invoke() { drone.sendSync() } }
