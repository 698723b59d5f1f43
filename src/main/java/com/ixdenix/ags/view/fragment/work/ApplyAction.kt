/*
 * A no-argument callable that, when invoked, re-adds one marker with its label to the canvas.
 */
package com.ixdenix.ags.view.fragment.work

import app.map.MapCanvas

internal class ApplyAction(
    private val canvas: MapCanvas,
    private val markerId: String,
    private val label: String,
) : () -> Unit {
    override fun invoke() {
        canvas.addMarker(markerId, label, 2130755583, false)
    }
}
