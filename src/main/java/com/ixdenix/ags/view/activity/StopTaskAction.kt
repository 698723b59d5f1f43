/*
 * Wraps a drone as a no-argument action that calls sendAbort.
 */
package com.ixdenix.ags.view.activity

import app.viewmodel.DroneObject

internal class StopTaskAction(private val drone2: DroneObject) : () -> Unit by {
        drone2.sendAbort()
    }
