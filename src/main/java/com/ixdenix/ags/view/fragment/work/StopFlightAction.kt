/*
 * Sends the drone an upload command, then marks work as in progress on the hosting flight
 * activity.
 */
package com.ixdenix.ags.view.fragment.work

import com.ixdenix.ags.view.activity.FlightAutoActivity
import app.viewmodel.DroneObject

internal class StopFlightAction(
    private val drone: DroneObject,
    private val fragment: WorkFragment,
) : Function0<Unit> {
    /**
     * The cast throws if the fragment has no activity or its host is not a FlightAutoActivity, and
     * that happens after the upload has already been sent.
     */
    override fun invoke() {
        drone.sendUpload()
        (fragment.activity as FlightAutoActivity).markWorkInProgress()
    }
}
