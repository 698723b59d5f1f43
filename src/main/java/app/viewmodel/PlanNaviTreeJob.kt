/*
 * Coroutine job that selects a route from a RouteModel and posts it to routeLive. The route starts
 * at the node nearest a live position, or at node 0 when there is none. Asking again at the node
 * that is already current flips the model's reverse flag, so repeated requests at one node
 * alternate direction. Any failure posts null.
 */
package app.viewmodel

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import app.geo.CoordTransform.LatLng2

internal class PlanNaviTreeJob(
    private val livePosition: LatLng2?,
    private val block: RouteModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            var curNode = 0
            livePosition?.run {
                val p = block.projector.toPixelFromLatLng(this)
                val nearest = block.nearestNodeIndex(p)
                if(nearest==block.currentNodeIndex()){
                    block.reverse = !block.reverse
                }
                curNode = nearest
            }
            block.selectNode(curNode)
            val select = block.selectRoute(
                curNode,
                block.reverse
            )
            block.routeLive.postValue(select)
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.d("navdebug", "calc failed:" + e)
            block.routeLive.postValue(null)
        }
    }
}
