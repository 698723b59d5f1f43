/*
 * Stores the chart query arguments, including token, and on invoke returns the service's map from
 * string keys to lists of Chart.
 */
package app.repo.net

import com.ixdenix.ags.model.Chart

/** 图表数据 */
internal class TftzChartContinuation(
	private val id: Long,
	private val shouldAddDrone: Boolean?,
	private val token: String,
	private val startAt: Long?,
	private val endAt: Long?,
	private val day: String?
) : suspend () -> HashMap<String, List<Chart>> {
	override suspend fun invoke(): HashMap<String, List<Chart>> =
		AgsNet.service.getTftzChart(id, shouldAddDrone, token, startAt, endAt, day)
}
