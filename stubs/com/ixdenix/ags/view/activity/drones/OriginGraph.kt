// Stand-in for the MF graph service's answer (another host, not served here; the tree gives no
// sign-in for it: ShowOriginGraphContinuation, written for another version of the sortie screen,
// calls an AgsNet.getFeatures2D and mfLogin that exist nowhere). The sortie screen's flip button
// asks for the block's origin graph; this tells the user it can't be had.
package com.ixdenix.ags.view.activity.drones

import app.geo.CoordTransform
import com.ixdenix.ags.R
import ui.showToast

internal suspend fun showOriginGraph(paths: List<List<CoordTransform.LatLng2>>, activity: FlyHistoryDetailActivity) {
    activity.showToast(R.string.origin_graph_unavailable)
}
