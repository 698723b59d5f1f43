/*
 * Wraps a drone abort request as a no-argument callback.
 */
package com.ixdenix.ags.view.fragment.work

import app.viewmodel.DroneObject

internal class ForwardXAction(
    private val drone: DroneObject,
) : Function0<Unit> { override fun invoke() { drone.sendAbort() } }
