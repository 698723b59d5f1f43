/*
 * Wraps a drone as a no-argument action that calls sendClear.
 */
package com.ixdenix.ags.view.activity

import app.viewmodel.DroneObject

internal class CloseAction(private val drone2: DroneObject) : () -> Unit by {
        drone2.sendClear()
    }
