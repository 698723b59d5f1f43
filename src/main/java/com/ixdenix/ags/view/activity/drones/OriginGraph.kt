package com.ixdenix.ags.view.activity.drones

import app.device.PathCodec
import app.device.SprayGrid
import app.geo.CoordTransform
import app.repo.net.AgsNet
import ui.showToast

/**
 * The block's origin graph: the graph service's cells within the block's outline (its first ring),
 * coloured by their value and drawn as the screen's geometries, each cell the feature's length in metres.
 */
internal suspend fun showOriginGraph(paths: List<List<CoordTransform.LatLng2>>, activity: FlyHistoryDetailActivity) {
    val (feature, error) = AgsNet.getFeatures2D(PathCodec.toFlatArray2D(paths[0]))
    if (error != null) {
        activity.showToast(error)
    } else {
        SprayGrid().colorCoarse(feature!!.geometry)
        activity.showGeometries(feature.geometry, feature.length.toDouble())
    }
}
